/*
 * Shows a coin option's label in bold text. Because RowContent extends RowScope, it can only be
 * called from inside a Row.
 */
package com.talletia.jewellerytryon.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class CoinDenominationLabel(private val coin: CoinOption) {
    @Composable
    fun RowScope.RowContent() { Text(coin.label, fontWeight = FontWeight.Bold) }
}
