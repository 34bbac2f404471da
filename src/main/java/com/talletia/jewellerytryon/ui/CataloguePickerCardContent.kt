/*
 * Builds the body of a catalogue-picker card: a bold heading, a gold subtitle, a grid of saved
 * entries that scrolls within a capped height, then a full-width button and a text button. The
 * instance holds only the entries and the caller's callbacks and keeps no state. Each grid cell is
 * given the same entries and callbacks through CataloguePickerItemContent. CardContent extends
 * ColumnScope, so it can only be called inside a Column-style scope.
 */
package com.talletia.jewellerytryon.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talletia.jewellerytryon.data.CatalogueEntry
import com.talletia.jewellerytryon.ui.theme.Gold

internal class CataloguePickerCardContent(
    private val entries: List<CatalogueEntry>,
    private val onPick: (CatalogueEntry) -> Unit,
    private val onRemove: (Long) -> Unit,
    private val onTakeNew: () -> Unit,
    private val onDismiss: () -> Unit
) {

    @Composable
    fun ColumnScope.CardContent() {
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("आभूषण चुनें", fontWeight = FontWeight.Bold)
            Text("पहले से सेव किए गए आभूषण — दोबारा फोटो लेने की ज\u093cरूरत नहीं",
                color = Gold, style = MaterialTheme.typography.bodyLarge)
            // Adaptive(96.dp) fits as many columns of at least 96dp as the width allows: a
            // 320dp-wide grid with 8dp spacing gets 3 columns, since 4 would need 408dp.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(96.dp),
                modifier = Modifier.fillMaxWidth().heightIn(max = 320.dp).padding(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Keying cells by entry id keeps each cell's state with its entry after a removal,
                // and the lazy grid rejects duplicate keys, so ids must be unique.
                items(entries.size, key = { entries[it].id }) { index ->
                    CataloguePickerItemContent(entries, onPick, onRemove)(this, index)
                }
            }
            Button(onClick = onTakeNew, modifier = Modifier.fillMaxWidth()) { Text("📷  नया आभूषण लें") }
            TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { Text("रहने दें") }
        }
    }
}
