/*
 * A suspend function object with a CoroutineScope parameter, which lets it serve as the block for
 * withContext. loadPhoto runs it on Dispatchers.IO to decode the Uri with
 * ImageCaptureUtils.loadBitmap.
 */
package com.talletia.jewellerytryon.ui

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri

import com.talletia.jewellerytryon.data.ImageCaptureUtils

import kotlinx.coroutines.CoroutineScope

internal class LoadPhotoLambda(
        private val context: Application,
        private val uri: Uri
    ) : suspend (CoroutineScope) -> Bitmap {
        override suspend fun invoke(scope: CoroutineScope) = ImageCaptureUtils.loadBitmap(context, uri)
    }
