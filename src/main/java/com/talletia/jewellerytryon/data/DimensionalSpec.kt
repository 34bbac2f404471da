package com.talletia.jewellerytryon.data

/**
 * Measurements are text ranges, not numbers; units are in the field names.
 */
data class DimensionalSpec(
    val widthMmRange: String,
    val heightOrDropMmRange: String,
    val drapeLengthInches: String,
    val visualPresence: String
)
