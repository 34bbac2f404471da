/*
 * Shows a bitmap scaled down to fit and lets the user trace a freehand outline over it by dragging
 * a finger. The traced points are held in Compose state tied to the bitmap: each drag event
 * appends to them, and they are redrawn as an open line while dragging and as a closed, tinted
 * shape after release. Pressing Done hands the point list, the display scale, the bitmap and the
 * context to runBoundaryTrace in a coroutine. Any failure becomes a Toast, and onDone is passed
 * straight through for that call to report the result.
 */
package com.talletia.jewellerytryon.ui

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talletia.jewellerytryon.ui.theme.Cream
import com.talletia.jewellerytryon.ui.theme.Gold
import com.talletia.jewellerytryon.ui.theme.MutedGold
import kotlinx.coroutines.launch

@Composable
internal fun BoundaryTraceContent(
    bmp: Bitmap,
    title: String,
    hint: String,
    cancelLabel: String,
    onDismiss: () -> Unit,
    onDone: (BoundaryTraceResult) -> Unit,
) {
    // Read once during composition because composition locals cannot be read inside click lambdas
    // or coroutines, which use this context later for runBoundaryTrace and the Toast.
    val context: Context = LocalContext.current
    // Coroutines started from this scope are cancelled when this content leaves composition, so an
    // in-flight trace stops with it.
    val scope = rememberCoroutineScope()

    BoxWithConstraints(Modifier.padding(16.dp), contentAlignment = Alignment.Center) {
        // Image ko bitmap ke aspect ratio ke saath fit karo taaki normalized
        // coordinates padding/letterbox ke bina cleanly map ho sake.
        val density = LocalDensity.current
        val maxWidthPx = with(density) { maxWidth.toPx() }
        // Only 55% of the available height goes to the image, leaving room for the title, hint and
        // buttons; for example, an 800 dp tall area allows a 440 dp tall image.
        val maxHeightPx = with(density) { (maxHeight * 0.55f).toPx() }
        // Scale is capped at 1, so the bitmap is shrunk but never enlarged. For example, a
        // 2000x1000 bitmap in a 1000x1200 px area gets 0.5. Drag points are in these scaled canvas
        // pixels, which is why the scale is passed to runBoundaryTrace.
        var scale = minOf(maxWidthPx / bmp.width, maxHeightPx / bmp.height, 1f)
        // If the layout gives zero width or height, the scale would be 0 and the canvas would
        // vanish, so it falls back to 1 instead.
        if (scale <= 0f) scale = 1f
        val dpW = with(density) { (bmp.width * scale).toDp() }
        val dpH = with(density) { (bmp.height * scale).toDp() }

        // Keyed on bmp, so passing a different bitmap discards the old trace and the drawing flag.
        var points by remember(bmp) { mutableStateOf(emptyList<Offset>()) }
        var drawing by remember(bmp) { mutableStateOf(false) }
        val imageBitmap = remember(bmp) { bmp.asImageBitmap() }

        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(title, color = Cream, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Text(hint, color = MutedGold, fontSize = 13.sp, textAlign = TextAlign.Center)

            Canvas(
                modifier = Modifier
                    .size(dpW, dpH)
                    .clip(RoundedCornerShape(8.dp))
                    .pointerInput(bmp) {
                        // Ungli se boundary khicho; chhodne par path band ho jata hai.
                        detectDragGestures(
                            onDragStart = { start ->
                                drawing = true
                                points = listOf(start)
                            },
                            onDragEnd = { drawing = false },
                            onDragCancel = { drawing = false },
                        ) { change, _ ->
                            change.consume()
                            // Positions are in canvas pixels. A new list is built on every move so
                            // the state change triggers a redraw; consuming the change keeps
                            // parent containers from also handling the drag.
                            points = points + change.position
                        }
                    }
            ) {
                // dstSize stretches the whole bitmap onto the canvas, which was sized from the
                // same scale, so canvas pixels divided by scale give bitmap pixels.
                drawImage(imageBitmap, dstSize = IntSize(size.width.toInt(), size.height.toInt()))
                if (points.size >= 2) {
                    val path = Path().apply {
                        moveTo(points[0].x, points[0].y)
                        points.drop(1).forEach { lineTo(it.x, it.y) }
                        // While the finger is down the outline stays open; after release, close()
                        // joins the last point back to the first.
                        if (!drawing) close()
                    }
                    // 3 ya zyada points par hi fill dikhao; 2 points sirf ek lakeer hain.
                    if (points.size >= 3) {
                        drawPath(path, Gold.copy(alpha = 0.18f))
                    }
                    drawPath(path, Gold, style = Stroke(3.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
                }
            }

            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Emptying the list also disables Done again and removes the drawn outline.
                OutlinedButton(onClick = { points = emptyList() }, modifier = Modifier.weight(1f)) {
                    Text("Clear")
                }
                OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f)) { Text(cancelLabel) }
                // Done stays disabled until at least MIN_POINTS points have been drawn.
                val canDone = points.size >= MIN_POINTS
                // The list is captured at click time, so pressing Clear or redrawing while the
                // trace runs does not change what is processed. Any exception from
                // runBoundaryTrace is shown as a short Toast, using its message or a fallback
                // text.
                Button(
                    onClick = {
                        val traced = points
                        scope.launch {
                            val result = runCatching {
                                runBoundaryTrace(traced, scale, bmp, context, onDone)
                            }
                            result
                                .onFailure { Toast.makeText(context, it.message ?: "Boundary could not be traced", Toast.LENGTH_SHORT).show() }
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = canDone,
                ) {
                    Text("Done")
                }
            }
        }
    }
}
