package com.talletia.jewellerytryon.ui

import android.graphics.Bitmap
import android.graphics.PointF
import android.net.Uri

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.talletia.jewellerytryon.data.ImageCaptureUtils
import com.talletia.jewellerytryon.ui.theme.Cream
import com.talletia.jewellerytryon.ui.theme.Gold
import com.talletia.jewellerytryon.ui.theme.Onyx

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal const val MIN_POINTS = 8
/** Margin added around the traced bounding box, as a fraction of its width / height. */
private const val CROP_PADDING_FRACTION = 0.04f

/**
 * Full-screen boundary trace: the user draws a loop with a finger around the jewel in the displayed photo.
 * The result is passed to [onDone].
 *
 * @param title / [hint] / [cancelLabel] — texts shown in the dialog; callers can override them.
 */
@Composable
fun BoundaryTraceDialog(
    photoUri: Uri,
    onDone: (BoundaryTraceResult) -> Unit,
    onDismiss: () -> Unit,
    title: String = "आभूषण के चारों ओर उंगली से घेरा बनाएं",
    hint: String = "घेरे के बाहर की फोटो (जैसे कैटलॉग के अन्य आभूषण) अनदेखा कर दी जाएगी",
    cancelLabel: String = "पूरा फोटो रखें",
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var bitmap by remember { mutableStateOf<Bitmap?>(null) }

    // Keyed on photoUri, so a new photo reloads. Decoding runs off the main thread.
    LaunchedEffect(photoUri) {
        bitmap = withContext(Dispatchers.IO) {
            ImageCaptureUtils.loadBitmap(context, photoUri)
        }
    }

    val bmp = bitmap
    if (bmp == null) {
        Dialog(onDismissRequest = onDismiss) {
            DialogLoadingCard(label = "फोटो लोड…")
        }
        return
    }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(modifier = Modifier.fillMaxSize(), color = Onyx) {
            BoundaryTraceDialogContent(
                bmp = bmp,
                title = title,
                hint = hint,
                onDismiss = onDismiss,
                scope = scope,
                context = context,
                onDone = onDone,
                cancelLabel = cancelLabel,
            )
        }
    }
}

/**
 * Fills everything outside the closed traced path with white, then crops to the
 * path's bounding box plus a small margin.
 *
 * Returns the crop and the unpadded bounding-box size in natural pixels.
 */
internal fun applyBoundaryMask(
    src: Bitmap,
    pathPointsNatural: List<PointF>,
): MaskResult {
    val w = src.width
    val h = src.height

    // 1. White canvas = result background
    val masked = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(masked)
    canvas.drawColor(android.graphics.Color.WHITE)

    // 2. Closed path → clip → draw src pixels INSIDE it
    val clipPath = android.graphics.Path().apply {
        // The list must not be empty, because the first point is read unguarded. close() joins the
        // last point back to the first, so an open stroke still encloses an area.
        moveTo(pathPointsNatural[0].x, pathPointsNatural[0].y)
        for (i in 1 until pathPointsNatural.size) {
            lineTo(pathPointsNatural[i].x, pathPointsNatural[i].y)
        }
        close()
    }
    // save/restore limits the clip to this one draw. Pixels outside the path keep the white fill.
    canvas.save()
    canvas.clipPath(clipPath)
    // Drawn at 0,0 unscaled, so the path points must be in the source bitmap's own pixel
    // coordinates.
    canvas.drawBitmap(src, 0f, 0f, null)
    canvas.restore()

    // 3. Tight crop to (padded) bbox of the path
    val left = pathPointsNatural.minOf { it.x }.coerceAtLeast(0f)
    val right = pathPointsNatural.maxOf { it.x }.coerceAtMost(w.toFloat())
    val top = pathPointsNatural.minOf { it.y }.coerceAtLeast(0f)
    val bottom = pathPointsNatural.maxOf { it.y }.coerceAtMost(h.toFloat())
    val wPx = right - left
    val hPx = bottom - top
    val padX = wPx * CROP_PADDING_FRACTION
    val padY = hPx * CROP_PADDING_FRACTION
    // Keeps the crop origin inside the bitmap, as createBitmap requires.
    val cropLeft = (left - padX).coerceAtLeast(0f).toInt().coerceIn(0, w - 1)
    val cropTop = (top - padY).coerceAtLeast(0f).toInt().coerceIn(0, h - 1)
    val cropRight = (right + padX).coerceAtMost(w.toFloat()).toInt()
    val cropBottom = (bottom + padY).coerceAtMost(h.toFloat()).toInt()
    // Width is at least 1 and cropLeft + cropW never passes w. For example, with w=1000, left=100
    // and right=500: pad=16, cropLeft=84, cropRight=516, cropW=432.
    val cropW = (cropRight - cropLeft).coerceIn(1, w - cropLeft)
    val cropH = (cropBottom - cropTop).coerceIn(1, h - cropTop)
    val cropped = Bitmap.createBitmap(masked, cropLeft, cropTop, cropW, cropH)
    // wPx and hPx are the clamped, unpadded box, not the size of the cropped bitmap.
    return MaskResult(cropped, wPx, hPx)
}

/** Small card with a spinner and [label], shown while a dialog loads. */
@Composable
internal fun DialogLoadingCard(label: String) {
    Surface(shape = RoundedCornerShape(16.dp), color = Onyx) {
        Row(Modifier.padding(24.dp), verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(Modifier.size(24.dp), color = Gold, strokeWidth = 2.dp)
            Spacer(Modifier.width(14.dp))
            Text(label, color = Cream)
        }
    }
}
