package com.talletia.jewellerytryon.ui

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.talletia.jewellerytryon.data.DefaultModelEntry

/**
 * Pairs a filter key with its selectable options.
 */
internal data class ModelFilterDimension(
    val key: String,
    val options: List<ModelFilterOption>,
)

/** One choice of a filter: the label shown and the entry value it keeps. */
data class ModelFilterOption(val label: String, val value: String)

/** Age bucket (from [DefaultModelEntry.getAgeBucket]), skin tone and build. */
internal val MODEL_FILTER_DIMENSIONS = listOf(
    ModelFilterDimension(
        "age",
        listOf("20s", "30s", "40s", "50s").map { ModelFilterOption(it, it) },
    ),
    ModelFilterDimension(
        "skinTone",
        listOf(ModelFilterOption("गोरा", "fair"), ModelFilterOption("गेहुँआ", "wheatish"), ModelFilterOption("साँवला", "dusky")),
    ),
    ModelFilterDimension(
        "build",
        listOf(ModelFilterOption("पतली", "slim"), ModelFilterOption("सामान्य", "average"), ModelFilterOption("भरी", "curvy")),
    ),
)

/** The entry's value for a filter key of [MODEL_FILTER_DIMENSIONS]. */
internal fun DefaultModelEntry.filterValue(key: String): String = when (key) {
    "age" -> getAgeBucket()
    "skinTone" -> skinTone
    else -> build
}

/** True when the entry matches every active filter. */
internal fun DefaultModelEntry.matches(activeFilters: Map<String, String>): Boolean =
    activeFilters.all { (key, value) -> filterValue(key) == value }

@Composable
internal fun ModelFilterChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(selected = selected, onClick = onClick, label = { Text(label) })
}
