/*
 * Renders a coin picker body as a ColumnScope extension, so it must be called with a column scope
 * as receiver. A bold heading and a gold subtitle sit above one outlined button per entry in
 * COIN_OPTIONS. A click on any of these buttons passes that option's diameterMm to onSelect, and
 * the text button below calls onDismiss. The class keeps no state, so closing the picker after
 * either callback is left to the caller.
 */
package com.talletia.jewellerytryon.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talletia.jewellerytryon.ui.theme.Gold

/** Coin picker body: asks which coin is in the photo and reports its diameter in mm. */
internal class CoinDenominationPickerContent(
    private val onDismiss: () -> Unit,
    private val onSelect: (coinDiameterMm: Float) -> Unit,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("फोटो में आपने कौन सा सिक्का रखा है?", fontWeight = FontWeight.Bold)
            Text(
                "इससे आभूषण का असली साइज़ नापा जाएगा",
                color = Gold,
                style = MaterialTheme.typography.bodyLarge,
            )

            Row(
                modifier = Modifier.padding(top = 14.dp, bottom = 12.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Buttons follow COIN_OPTIONS order and each gets weight 1f, so they share the row
                // equally; with three options, each takes a third of the width left after the two
                // 8.dp gaps.
                for (option in COIN_OPTIONS) {
                    OutlinedButton(
                        onClick = { onSelect(option.diameterMm) },
                        modifier = Modifier.weight(1f),
                    ) {
                        with(CoinDenominationLabel(option)) { RowContent() }
                    }
                }
            }

            TextButton(onClick = onDismiss) { CoinDenominationDismissLabel() }
        }
    }
}

@Composable
private fun CoinDenominationDismissLabel() {
    Text("रहने दें")
}
