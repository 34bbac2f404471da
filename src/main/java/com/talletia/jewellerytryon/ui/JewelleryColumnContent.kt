/*
 * Renders the home screen's jewellery step: a numbered header with an item counter, one editable
 * card per jewellery item, an add control that gives way to a limit message at the cap, and a
 * modern-style toggle. The class keeps no state of its own. Reads of catalogue.value and
 * uiState.value inside the composable subscribe it to recomposition. Edits go either straight to
 * AppViewModel methods keyed by item id, or into the shared MutableState ids and flags that the
 * owning screen watches to open editors and pickers. The operator needs a ColumnScope receiver,
 * though its body lays out its own padded Column.
 */
package com.talletia.jewellerytryon.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talletia.jewellerytryon.R
import com.talletia.jewellerytryon.data.CatalogueEntry
import com.talletia.jewellerytryon.ui.theme.Cream
import com.talletia.jewellerytryon.ui.theme.Gold
import com.talletia.jewellerytryon.ui.theme.GoldShimmer
import com.talletia.jewellerytryon.ui.theme.Onyx
import com.talletia.jewellerytryon.ui.theme.OnyxSurfaceRaised

/** Jewellery items section of the home screen: item cards, add button, modern-style toggle. */
internal class JewelleryColumnContent(
    private val catalogue: State<List<CatalogueEntry>>,
    private val viewModel: AppViewModel,
    private val uiState: State<HomeUiState>,
    private val boundaryEditingItemId: MutableState<Long?>,
    private val coinPickerItemId: MutableState<Long?>,
    private val showJewellerySourcePicker: MutableState<Boolean>,
    private val showCataloguePicker: MutableState<Boolean>,
) {
    /**
     * Nothing from the ColumnScope receiver is used here. All content sits in one Column with 18dp
     * padding, and the 14dp spacedBy gap separates the header, each card, the add control and the
     * toggle.
     */
    @Composable
    operator fun ColumnScope.invoke() {
            // ── Step 2 ────────────────────────────────────────────────────
            Column(
                modifier            = Modifier.padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // SpaceBetween pushes the badge and title to the start edge and the counter to the
                // end edge of the full-width row.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment     = Alignment.CenterVertically
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // clip comes before background so that the gold fill is painted inside the
                        // 28dp circle rather than as a square.
                        Box(
                            modifier = Modifier
                                .size(28.dp)
                                .clip(CircleShape)
                                .background(Gold),
                            contentAlignment = Alignment.Center
                        ) {
                            // The step number is a Devanagari digit, matching the script of the
                            // literal title beside it.
                            Text("२",
                                color      = Onyx,
                                fontSize   = 15.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        Spacer(Modifier.width(8.dp))
                        // This is a literal string, not a string resource, so unlike the add label
                        // and limit message below it does not change with the device locale.
                        Text(
                            "चरण 2: आभूषण जोड़ें",
                            color      = Gold,
                            fontWeight = FontWeight.Bold,
                            style      = MaterialTheme.typography.titleMedium
                        )
                    }
                    // Shows the current count against the cap. For example, three items with a cap
                    // of five read "(3/5)". It recomposes whenever jewelleryItems changes.
                    Text(
                        "(${uiState.value.jewelleryItems.size}/${HomeUiState.MAX_JEWELLERY_ITEMS})",
                        color      = GoldShimmer,
                        fontWeight = FontWeight.Bold,
                        style      = MaterialTheme.typography.labelMedium
                    )
                }

                // Each callback captures item.id, so an action targets its own item. Refine and
                // coin only store that id in shared state, leaving the owning screen to show the
                // boundary editor or coin picker for the non-null id. All other actions call the
                // view model directly.
                uiState.value.jewelleryItems.forEach { item ->
                    JewelleryItemCard(
                        item                   = item,
                        onRemove               = { viewModel.removeJewelleryItem(item.id) },
                        onSelectOrnamentType   = { viewModel.setItemOrnamentType(item.id, it) },
                        onSetCustomText        = { viewModel.setItemCustomText(item.id, it) },
                        onRefineDesign         = { boundaryEditingItemId.value = item.id },
                        onRevertDesign         = { viewModel.revertBoundaryPhoto(item.id) },
                        onPickCoin             = { coinPickerItemId.value = item.id },
                        onChangeIncludeInSet   = { viewModel.setItemIncludeInSet(item.id, it) },
                        onChangeCraftsmanship  = { viewModel.setCraftsmanship(item.id, it) },
                        onChangeWeightGrams    = { viewModel.setWeightGrams(item.id, it) }
                    )
                }

                // At the cap the add button is replaced by the message, so this section offers no
                // way to exceed five items.
                if (uiState.value.jewelleryItems.size < HomeUiState.MAX_JEWELLERY_ITEMS) {
                    // stringResource is a composable call, so it has to be resolved here during
                    // composition and not inside the non-composable onClick lambda.
                    val jewelleryPhotoLabel = stringResource(R.string.add_jewellery_photo)
                    // The lambda reads catalogue.value when it is tapped rather than when it is
                    // composed, so the branch uses the catalogue as it is at that moment.
                    DashedAddButton(
                        label = jewelleryPhotoLabel,
                        // Without catalogue entries go straight to the photo source picker,
                        // otherwise offer the catalogue first.
                        onClick = {
                            if (catalogue.value.isEmpty()) showJewellerySourcePicker.value = true
                            else showCataloguePicker.value = true
                        }
                    )
                } else {
                    // The cap is passed as the format argument, so the message always matches the
                    // counter in the header.
                    Text(
                        stringResource(R.string.max_jewellery_reached, HomeUiState.MAX_JEWELLERY_ITEMS),
                        color = MaterialTheme.colorScheme.secondary,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }

                // Tapping anywhere on the row flips modernStyle by negating its current value.
                // Because clip comes before background and clickable, both the fill and the ripple
                // follow the rounded corners. Because padding comes after clickable, the padded
                // area stays part of the touch target.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(OnyxSurfaceRaised)
                        .clickable { viewModel.setModernStyle(!uiState.value.modernStyle) }
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The checkbox hands its new checked value straight to setModernStyle, so it
                    // and the row end in the same view model call.
                    Checkbox(
                        checked         = uiState.value.modernStyle,
                        onCheckedChange = viewModel::setModernStyle,
                        modifier        = Modifier.size(24.dp)
                    )
                    // The label is chosen from two literal strings by modernStyle, so it always
                    // describes the style currently selected.
                    Text(
                        text = if (uiState.value.modernStyle)
                            "👗 वेस्टर्न / आधुनिक स्टाइल चुना गया है"
                        else
                            "🥻 पारंपरिक भारतीय लुक (साड़ी / लहंगा) सक्रिय है",
                        modifier = Modifier.padding(start = 8.dp),
                        color    = Cream,
                        style    = MaterialTheme.typography.bodyMedium
                    )
                }
            }
    }
}
