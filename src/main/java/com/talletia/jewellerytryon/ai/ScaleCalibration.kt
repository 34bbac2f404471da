package com.talletia.jewellerytryon.ai

/** Pixel-to-millimetre scale together with the real size of the reference in mm. */
data class ScaleCalibration(
    val mmPerPixel: Float,
    val realWidthMm: Float,
    val realHeightMm: Float
)
