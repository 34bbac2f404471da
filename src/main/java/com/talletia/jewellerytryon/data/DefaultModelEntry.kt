/*
 * Describes one bundled default model and groups its free-text age into decade buckets.
 */
package com.talletia.jewellerytryon.data

data class DefaultModelEntry(
    val id: String,
    val label: String,
    val filename: String,
    val thumb: String,
    val ageGroup: String,
    val skinTone: String,
    val build: String
) {
    fun getAgeBucket(): String {
        // Only the listed phrases are mapped, so "late 20s" gives "20s"; any other text, including
        // an empty string, is returned unchanged.
        return when (ageGroup) {
            "late 20s", "early 20s" -> "20s"
            "early-to-mid 30s" -> "30s"
            "40s" -> "40s"
            "50s" -> "50s"
            else -> ageGroup
        }
    }
}
