/*
 * Renders the body of a model picker as a titled column, a bar of filter chips, then either a
 * two-column grid of the given models or an empty-result message, and a cancel button. Chip taps
 * only rewrite the shared activeFilters map. The displayed list arrives as the filtered parameter
 * and is not filtered here. Picking and dismissing are both reported through the caller's
 * callbacks.
 */
package com.talletia.jewellerytryon.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talletia.jewellerytryon.data.DefaultModelEntry
import com.talletia.jewellerytryon.ui.theme.Cream
import com.talletia.jewellerytryon.ui.theme.Gold

/** Card content of the default-model picker: filter chips per dimension and a grid of matching models. */
@Composable
fun ColumnScope.DefaultModelPickerContent(
  filtered: List<DefaultModelEntry>,
  onPick: (DefaultModelEntry) -> Unit,
  onDismiss: () -> Unit,
  activeFilters: MutableState<Map<String, String>>,
) {
    Column(
      modifier = Modifier.padding(20.dp),
      verticalArrangement = Arrangement.spacedBy(6.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      Text("मॉडल चुनें", fontWeight = FontWeight.Bold)
      // Gold subtitle explaining that the picture is a sample model photo, not a real customer.
      Text(
        "यह असली ग्राहक नहीं है — बस एक नमूना फोटो है जिस पर आभूषण दिखाया जाएगा",
        color = Gold,
        style = MaterialTheme.typography.bodyLarge,
      )
      // Filter bar: one horizontally-scrollable chip row per dimension
      Column(
        modifier = Modifier.padding(top = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
      ) {
        // Each dimension gets its own scroll state, so scrolling one chip row leaves the others in
        // place.
        MODEL_FILTER_DIMENSIONS.forEach { dimension ->
          Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
          ) {
            // The leading "all" chip is selected exactly when the map has no entry for this
            // dimension. Clicking it removes the key and assigns a new map, which triggers
            // recomposition.
            ModelFilterChip(
              label = "सभी",
              selected = activeFilters.value[dimension.key] == null,
              onClick = { activeFilters.value = activeFilters.value - dimension.key },
            )
            // Adding a pair replaces any earlier value for the same key, so each dimension holds
            // at most one choice. For example, {k=a} + (k to b) gives {k=b}.
            dimension.options.forEach { option ->
              ModelFilterChip(
                label = option.label,
                selected = activeFilters.value[dimension.key] == option.value,
                onClick = { activeFilters.value = activeFilters.value + (dimension.key to option.value) },
              )
            }
          }
        }
      }
      // An empty list shows a hint to choose another option instead of the grid.
      if (filtered.isEmpty()) {
        Text(
          "इस फ़िल्टर से कोई मॉडल नहीं मिला — कोई और विकल्प चुनें",
          color = Cream,
          modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
          style = MaterialTheme.typography.bodyLarge,
        )
      } else {
        // The height cap bounds the lazy grid, so more than about 420dp of items scrolls inside
        // the grid.
        LazyVerticalGrid(
          columns = GridCells.Fixed(2),
          modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp).padding(vertical = 12.dp),
          verticalArrangement = Arrangement.spacedBy(10.dp),
          horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
          // Keys come from entry ids, so item identity survives filter changes, and Compose
          // requires those keys to be unique. The builder's returned content is invoked with this
          // item scope and the index.
          items(filtered.size, key = { filtered[it].id }) { DefaultModelPickerItemContent(filtered, onPick)(this, it) }
        }
      }
      // Cancel only calls onDismiss and leaves activeFilters as it is.
      TextButton(
        modifier = Modifier.fillMaxWidth(),
        onClick = onDismiss
      ) { Text("रद्द करें") }
    }
}
