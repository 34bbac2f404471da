package com.talletia.jewellerytryon.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Tracks a drag gesture: a new drag restarts [points] at the start position,
 * each drag step appends the pointer position, and [isDrawing] is true while dragging.
 */
internal suspend fun PointerInputScope.detectBoundaryDrag(
    isDrawing: MutableState<Boolean>,
    points: MutableState<List<Offset>>,
) {
    // Each drag step assigns a new list rather than changing the old one, so the state sees a new
    // value and readers recompose.
    detectDragGestures(
        onDragStart = {
            isDrawing.value = true
            points.value = listOf(it)
        },
        onDragEnd = { isDrawing.value = false },
        onDragCancel = { isDrawing.value = false },
        onDrag = { change, _ -> points.value = points.value + change.position },
    )
}
