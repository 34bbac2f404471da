/*
 * Draws one cell of a catalogue picker grid: a bordered, clickable card with the entry's photo and
 * label, plus a small remove button over its top-right corner. Tapping the card passes the whole
 * entry to onPick, while the remove button passes only the entry's id to onRemove, so the caller
 * decides what picking and removing do.
 */
package com.talletia.jewellerytryon.ui

import android.R
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.talletia.jewellerytryon.data.CatalogueEntry
import com.talletia.jewellerytryon.ui.theme.Cream
import com.talletia.jewellerytryon.ui.theme.Gold

class CataloguePickerItemContent(val items: List<CatalogueEntry>, val onPick: (CatalogueEntry) -> Unit, val onRemove: (Long) -> Unit) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items; both callbacks capture this same entry.
        val entry = items[index]
        // The Box lets the remove button overlay the card instead of taking space in the layout.
        Box(Modifier) {
            // clickable comes after clip so the tap ripple stays inside the rounded corners, and
            // padding comes last so taps on the padding still pick the entry.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .border(1.dp, Gold.copy(alpha = 0.28f), RoundedCornerShape(10.dp))
                    .clickable { onPick(entry) }
                    .padding(6.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                AsyncImage(
                    model = entry.photoUri,
                    contentDescription = null,
                    modifier = Modifier
                        .size(80.dp)
                        .clip(RoundedCornerShape(6.dp)),
                    contentScale = ContentScale.Crop
                )
                // The ornament type's hindiLabel is used when a type is set; otherwise the entry's
                // customOrnamentText is shown.
                val hindiLabel = entry.ornamentType?.hindiLabel ?: entry.customOrnamentText
                Text(hindiLabel, color = Cream, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 4.dp))
            }
            // The x offset of 6 dp and y offset of -6 dp push the 28 dp button partly past the
            // card's corner; Color.Unspecified keeps the icon's own colours untinted.
            TextButton(
                onClick = { onRemove(entry.id) },
                contentPadding = PaddingValues(0.dp),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 6.dp, y = (-6).dp)
                    .size(28.dp)
            ) { Icon(painter = painterResource(R.drawable.ic_menu_close_clear_cancel), contentDescription = "Remove from catalogue",
                tint = androidx.compose.ui.graphics.Color.Unspecified

                ) }
        }
    }
}
