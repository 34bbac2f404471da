package com.talletia.jewellerytryon.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.talletia.jewellerytryon.data.DefaultModelEntry
import com.talletia.jewellerytryon.ui.theme.Cream
import com.talletia.jewellerytryon.ui.theme.Gold

/** One grid cell of the default model picker: thumbnail and label, picking the entry on click. */
class DefaultModelPickerItemContent(
    private val items: List<DefaultModelEntry>,
    private val onPick: (DefaultModelEntry) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        // The grid's item count must come from this same items list, or an index can fall outside
        // it and throw.
        val entry = items[index]
        // Clip comes before clickable, so the click ripple keeps the rounded corners. Padding
        // comes after, so the whole cell, padding included, takes the click. remember is keyed on
        // onPick and entry, so a recycled cell gets a fresh handler.
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .border(1.dp, Gold.copy(alpha = 0.28f), RoundedCornerShape(10.dp))
                .clickable(
                    onClick = remember(onPick, entry) {
                        { onPick(entry) }
                    }
                )
                .padding(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // thumb is a file name under the app's default-models asset folder. Crop with a 1:1
            // aspect ratio fills a square tile whatever the image's shape.
            AsyncImage(
                model = "file:///android_asset/default-models/${entry.thumb}",
                contentDescription = entry.label,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(8.dp))
            )
            Text(
                entry.label,
                color = Cream,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.padding(top = 6.dp)
            )
        }
    }
}
