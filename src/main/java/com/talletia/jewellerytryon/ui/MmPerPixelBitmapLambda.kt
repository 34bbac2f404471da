/*
 * Decodes the customer photo with ImageCaptureUtils.loadBitmap for setCustomerPhoto's calibration
 * job, which runs it on Dispatchers.IO. That job recycles the bitmap once calibration has
 * finished.
 */
package com.talletia.jewellerytryon.ui

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri

import com.talletia.jewellerytryon.data.ImageCaptureUtils

import kotlinx.coroutines.CoroutineScope

internal class MmPerPixelBitmapLambda(
            private val context: Application,
            private val uri: Uri
        ) : suspend (CoroutineScope) -> Bitmap {
            override suspend fun invoke(scope: CoroutineScope) = ImageCaptureUtils.loadBitmap(context, uri)
        }
