package com.talletia.jewellerytryon.ui

import android.graphics.Bitmap

/** Result of mask extraction: the mask bitmap plus bounding-box dimensions in photo pixels. */
internal data class MaskResult(
    val bitmap: Bitmap,
    val bboxWidthPx: Float,
    val bboxHeightPx: Float,
)
