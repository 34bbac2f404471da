/*
 * Turns the sign-up verification photo into JPEG bytes at quality 85 for submitSignUp, which runs
 * it on Dispatchers.IO. The decoded bitmap is recycled in the finally block whether or not
 * compression succeeds.
 */
package com.talletia.jewellerytryon.ui

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri

import com.talletia.jewellerytryon.data.ImageCaptureUtils

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.CoroutineScope

internal class PhotoJpegLambda(
            private val context: Application,
            private val verificationPhotoUri: Uri
        ) : suspend (CoroutineScope) -> ByteArray {
            override suspend fun invoke(scope: CoroutineScope): ByteArray {
                val bitmap = ImageCaptureUtils.loadBitmap(context, verificationPhotoUri)
                try {
                    // If compress returns false, check throws IllegalStateException. The exception
                    // propagates through withContext and out of submitSignUp's launched block.
                    return ByteArrayOutputStream().use { stream ->
                        check(bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream))
                        stream.toByteArray()
                    }
                } finally {
                    bitmap.recycle()
                }
            }
        }
