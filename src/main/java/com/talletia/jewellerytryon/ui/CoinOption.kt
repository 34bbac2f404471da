package com.talletia.jewellerytryon.ui

/**
 * A reference coin with its label and diameter in millimetres.
 */
data class CoinOption(val label: String, val diameterMm: Float)
