/*
 * Defines three display presets, each pairing Hindi label and description text with a scale factor
 * that runs from 1.35 down to 0.9.
 */
package com.talletia.jewellerytryon.data

enum class AgeGroupPreset(
    val labelHindi: String,
    val descriptionHindi: String,
    val scaleFactor: Float
) {
    SENIOR_70_PLUS("वरिष्ठ मोड (70+ आयु)", "बड़े अक्षर, बड़े बटन और आसान संचालन", 1.35f),
    STANDARD_40_50("मानक मोड (40-50 आयु)", "संतुलित और आधुनिक शोरूम दृश्य", 1.0f),
    COMPACT_PRO("कॉम्पैक्ट मोड", "बारीक विवरण और अधिक जगह", 0.9f)
}
