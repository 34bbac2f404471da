package com.talletia.jewellerytryon.ui

/**
 * Pairs a filter key with its selectable options; file-private.
 */
private data class ModelFilterDimension(
    val key: String,
    val options: List<ModelFilterOption>,
)
