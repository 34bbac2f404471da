/*
 * Lists craftsmanship options, each with a Hindi label, a description and an English prompt
 * instruction that refers to Image 2.
 */
package com.talletia.jewellerytryon.data

enum class CraftsmanshipType(
    val hindiLabel: String,
    val description: String,
    val promptInstruction: String
) {
    /**
     * AUTO is the only option with an empty prompt instruction; the other four each name a
     * construction style matching Image 2.
     */
    AUTO("स्मार्ट ऑटो", "फोटो के अनुसार स्वतः अनुमान", ""),
    SOLID("ठोस (Solid)", "मानक ठोस मोटाई", "Craftsmanship density: Solid metal gauge thickness matching Image 2."),
    FILIGREE_SHEET("जाली/पतरी (चौड़ा)", "कम वज़न में चौड़ा फैलाव", "Craftsmanship density: Openwork filigree / sheet metal construction matching Image 2."),
    HOLLOW("खोखला/पाइप", "मोटा व फूला हुआ निर्माण", "Craftsmanship density: Hollow / tubular gold construction matching Image 2."),
    JADAU_KUNDAN("कुंदन/जड़ाऊ", "जड़ाई वाला ब्राइडल फैलाव", "Craftsmanship density: Kundan / Jadau setting matching Image 2.")
}
