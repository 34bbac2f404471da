/*
 * Groups four dimensional descriptions, all held as free text rather than numbers.
 */
package com.talletia.jewellerytryon.data

data class DimensionalSpec(
    val arcLengthRangeMm: String,
    val pendulumDepthMm: String,
    val lengthOptions: String,
    val wearingProportionRule: String
)
