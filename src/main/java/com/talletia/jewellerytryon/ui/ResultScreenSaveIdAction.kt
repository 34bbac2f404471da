package com.talletia.jewellerytryon.ui

import androidx.compose.runtime.MutableState

/**
 * Records this result's item ID as saved in the result screen's local state.
 */
internal class ResultScreenSaveIdAction(
        private val result: JewelleryResult,
        private val savedResultIds: MutableState<Set<Long>>
) : () -> Unit {
    override fun invoke() {
        // Assigning a new set is what notifies observers. A duplicate ID yields an equal set and
        // changes nothing.
        savedResultIds.value = savedResultIds.value + result.itemId
    }
}
