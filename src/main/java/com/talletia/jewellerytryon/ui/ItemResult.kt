/*
 * Either a result bitmap paired with its tagline, or an error message.
 */
package com.talletia.jewellerytryon.ui

import android.graphics.Bitmap

sealed class ItemResult {
    data class Success(val resultBitmap: Bitmap, val tagline: String) : ItemResult()
    data class Error(val message: String) : ItemResult()
}
