/*
 * Shows the boundary-trace content in an area that fills the available space, is inset by 16dp and
 * centers its child, passing the bitmap, texts and callbacks through unchanged.
 */
package com.talletia.jewellerytryon.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

@Composable
fun BoundaryTraceDialogContent(
    bmp: Bitmap,
    title: String,
    hint: String,
    onDismiss: () -> Unit,
    scope: CoroutineScope,
    context: Context,
    onDone: (BoundaryTraceResult) -> Unit,
    cancelLabel: String,
) {
    // Padding comes after fillMaxSize, so the child is laid out within the full area minus 16dp on
    // every side, and is centered when it is smaller.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Any BoundaryTraceResult that reaches onDone comes from this child.
        BoundaryTraceContent(
            bmp = bmp,
            title = title,
            hint = hint,
            onDismiss = onDismiss,
            onDone = onDone,
            cancelLabel = cancelLabel,
        )
    }
}
