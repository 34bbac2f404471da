package com.talletia.jewellerytryon.ui

import android.net.Uri

/**
 * Defaults describe an empty screen with no photo and no items, so canGenerate starts false.
 */
data class HomeUiState(
    val customerPhotoUri: Uri? = null,
    val jewelleryItems: List<JewelleryItem> = emptyList(),
    val modernStyle: Boolean = false,
) {
    companion object {
        const val MAX_JEWELLERY_ITEMS = 5
    }

    /** Generate is allowed when a customer photo is set and there is at least one item, all of them complete. */
    val canGenerate: Boolean
        get() = customerPhotoUri != null && jewelleryItems.isNotEmpty() && jewelleryItems.all { it.isComplete }
}
