/*
 * Masks a bitmap to a traced outline: screen points are scaled into bitmap pixels, masking runs on
 * the Default dispatcher, the masked image is cached on the IO dispatcher, and then onDone
 * receives the cached uri and bounding-box size.
 */
package com.talletia.jewellerytryon.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import androidx.compose.ui.geometry.Offset
import com.talletia.jewellerytryon.data.ImageCaptureUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Points are divided by scale, so the point (300, 150) at scale 2 becomes (150, 75) in the bitmap.
 */
internal suspend fun runBoundaryTrace(
    currentPoints: List<Offset>,
    scale: Float,
    bmp: Bitmap,
    context: Context,
    onDone: (BoundaryTraceResult) -> Unit,
) {
    // Convert traced on-screen points back to the bitmap's natural coordinates.
    val naturalPoints = currentPoints.map { PointF(it.x / scale, it.y / scale) }
    val masked = withContext(Dispatchers.Default) { applyBoundaryMask(bmp, naturalPoints) }
    val uri = withContext(Dispatchers.IO) { ImageCaptureUtils.saveBitmapToCache(context, masked.bitmap) }
    // Runs only if masking and saving both finish without throwing.
    onDone(BoundaryTraceResult(uri, masked.bboxWidthPx, masked.bboxHeightPx))
}
