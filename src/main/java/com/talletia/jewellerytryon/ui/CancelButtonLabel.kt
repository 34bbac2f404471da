package com.talletia.jewellerytryon.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Content of the cancel outlined button in the boundary trace dialog.
 */
internal class CancelButtonLabel(private val cancelLabel: String) {
    /**
     * Declared on RowScope so it fits a button's row content slot.
     */
    @Composable
    fun RowScope.Render() {
        Text(cancelLabel)
    }
}
