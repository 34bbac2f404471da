/*
 * Holds the user's display settings: an age-group preset, a font scale and a high-contrast border
 * flag.
 */
package com.talletia.jewellerytryon.data

data class UiPreferences(
    val preset: AgeGroupPreset = AgeGroupPreset.STANDARD_40_50,
    val fontScale: Float = 1f,
    val highContrastBorders: Boolean = true
)
