package com.talletia.jewellerytryon.ui

/**
 * A reference coin with its label and diameter in millimetres.
 */
data class CoinOption(val label: String, val diameterMm: Float)

/** Current Indian coins (2019 series) and their diameters. */
val COIN_OPTIONS = listOf(
    CoinOption("₹1", 20f),
    CoinOption("₹2", 23f),
    CoinOption("₹5", 25f),
    CoinOption("₹10", 27f),
)
