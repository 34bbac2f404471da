/*
 * Draws the home screen as one vertically scrolling column: a header with the app title, a Display
 * settings button, an optional usage badge and Sign Out, then a customer card, a jewellery card,
 * and the generate buttons. All the state it reads or toggles comes in through the constructor as
 * Compose `State`/`MutableState` holders and an `AppViewModel`, so this class keeps no state of
 * its own. Reading each holder's `value` during composition makes the screen recompose when it
 * changes. Dialog and picker flags are only set to true here or handed to child content, and
 * generation itself is started through the `onGenerate` callback.
 */
package com.talletia.jewellerytryon.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.CollectionsBookmark
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talletia.jewellerytryon.data.CatalogueEntry
import com.talletia.jewellerytryon.ui.theme.CreamHi
import com.talletia.jewellerytryon.ui.theme.CreamMuted
import com.talletia.jewellerytryon.ui.theme.Gold
import com.talletia.jewellerytryon.ui.theme.GoldShimmer
import com.talletia.jewellerytryon.ui.theme.Onyx
import com.talletia.jewellerytryon.ui.theme.OnyxSurface
import com.talletia.jewellerytryon.ui.theme.OnyxSurfaceRaised

// ── Home Screen ───────────────────────────────────────────────────────────────

internal data class HomeScreenContent(
    private val onGenerate: () -> Unit,
    private val viewModel: AppViewModel,
    private val showDisplaySettingsDialog: MutableState<Boolean>,
    private val usageCount: State<Int?>,
    private val usageLimit: State<Int?>,
    private val homeState: State<HomeUiState>,
    private val showCustomerSourcePicker: MutableState<Boolean>,
    private val catalogue: State<List<CatalogueEntry>>,
    private val boundaryEditingItemId: MutableState<Long?>,
    private val coinPickerItemId: MutableState<Long?>,
    private val showJewellerySourcePicker: MutableState<Boolean>,
    private val showCataloguePicker: MutableState<Boolean>,
) {
    /**
     * Called with the outer scaffold padding, which is applied first so the content clears any
     * bars. `homeState.value` is read several times here, and each read registers this composition
     * for updates to that state.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Both paddings come before `verticalScroll`, so the insets stay fixed while only the
        // children inside them scroll. The 16 dp `spacedBy` puts the gap between the header, the
        // cards and the buttons.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // ── App header ──
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // `SpaceBetween` pushes the title group to the start edge and the action group to
                // the end edge of the same row.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Title group, with the crown glyph and the name centred vertically against
                    // each other.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "👑",
                            fontSize = 22.sp,
                            modifier = Modifier.padding(end = 4.dp),
                        )
                        Text(
                            "TryZevar",
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                            color = GoldShimmer,
                        )
                    }
                    // Right side: Settings + Usage + Sign Out
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Only sets `showDisplaySettingsDialog` to true; whatever observes that
                        // flag shows the dialog and is responsible for clearing it.
                        FilledTonalButton(
                            onClick = { showDisplaySettingsDialog.value = true },
                            shape = RoundedCornerShape(20.dp),
                            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
                            colors = ButtonDefaults.filledTonalButtonColors(
                                containerColor = OnyxSurfaceRaised,
                            ),
                            border = BorderStroke(1.dp, Gold.copy(alpha = 0.5f)),
                        ) {
                            // The content description is null because the "Display" text beside it
                            // already labels the button.
                            Icon(Icons.Default.Settings, null, modifier = Modifier.size(13.dp), tint = GoldShimmer)
                            Spacer(Modifier.width(4.dp))
                            Text("Display", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Medium, color = GoldShimmer)
                        }
                        // Usage badge
                        usageCount.value.let { used ->
                            usageLimit.value.let { limit ->
                                if (used != null && limit != null) {
                                    // Shown only when both `usageCount` and `usageLimit` are
                                    // non-null, so the badge stays hidden until both values are
                                    // known (for example, 3 and null shows nothing).
                                    UsageBadge(used = used, limit = limit)
                                }
                            }
                        }
                        // Sign-out is delegated entirely to `viewModel.signOut()`, and this screen
                        // does no navigation itself.
                        TextButton(
                            onClick = { viewModel.signOut() },
                            contentPadding = PaddingValues(horizontal = 4.dp),
                        ) {
                            // Decorative icon with no content description, since the "Sign Out"
                            // label follows it.
                            Icon(
                                Icons.Default.Logout,
                                null,
                                modifier = Modifier.size(12.dp),
                            )
                            Spacer(Modifier.width(2.dp))
                            Text("Sign Out", style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
                // Subtitle line under the title row, kept inside the header column's 4 dp spacing.
                Text(
                    "शाही ज्वेलरी वर्चुअल स्टूडियो",
                    style = MaterialTheme.typography.bodySmall,
                    color = CreamMuted,
                )
            }

            // ── Step 1: Customer ──
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = OnyxSurface),
                border = BorderStroke(1.5.dp, Brush.horizontalGradient(listOf(Gold.copy(alpha = 0.6f), GoldShimmer.copy(alpha = 0.3f), Color(0xFF2C2219)))),
            ) {
                // The customer card is always shown. It receives the current `HomeUiState`
                // snapshot and the picker flag holder itself rather than its value, so the card
                // can set the flag.
                ProfileCardContent(homeState.value, showCustomerSourcePicker)
            }

            // ── Step 2: Select Jewelry (only after customer photo) ──
            if (homeState.value.customerPhotoUri != null) {
                // Rendered only once `customerPhotoUri` is non-null; before that the jewellery
                // step is left out of the column altogether.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = OnyxSurface),
                    border = BorderStroke(1.5.dp, Brush.horizontalGradient(listOf(Gold.copy(alpha = 0.6f), GoldShimmer.copy(alpha = 0.3f), Color(0xFF2C2219)))),
                ) {
                    // A fresh `JewelleryColumnContent` is built on each recomposition from the
                    // same holders and then invoked. It gets the holders rather than their values,
                    // so it reads current state and can write the item-id and picker flags.
                    with(JewelleryColumnContent(
                        catalogue,
                        viewModel,
                        homeState,
                        boundaryEditingItemId,
                        coinPickerItemId,
                        showJewellerySourcePicker,
                        showCataloguePicker,
                    )) { invoke() }
                }
            }

            // ── Generate ──
            val canGenerate = homeState.value.canGenerate
            // Enabled only when `canGenerate` on the current state is true, and a click just runs
            // `onGenerate`.
            Button(
                onClick = onGenerate,
                enabled = canGenerate,
                modifier = Modifier.fillMaxWidth().heightIn(min = 54.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Gold, contentColor = Onyx),
            ) {
                // Icon size and spacer width are set to sit alongside the `titleMedium` label.
                Icon(Icons.Default.AutoFixHigh, null, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(8.dp))
                Text("जादू करें ✨ Generate", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            }

            // Counts only items that are both marked `includeInSet` and `isComplete`. For example,
            // three items with set inclusion where one is incomplete gives 2.
            val selectedCount = homeState.value.jewelleryItems.count { it.includeInSet && it.isComplete }
            // The set button appears only for two or more qualifying items, so one or zero hides
            // it even when single-item generation is enabled.
            if (selectedCount >= 2) {
                // `startSetGeneration()` is called before `onGenerate()`, so whatever it changes
                // on the view model is already in place when the shared generate path runs.
                OutlinedButton(
                    onClick = {
                        viewModel.startSetGeneration()
                        onGenerate()
                    },
                    enabled = true,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
                    shape = RoundedCornerShape(14.dp),
                    border = BorderStroke(1.5.dp, Gold),
                    colors = ButtonDefaults.outlinedButtonColors(containerColor = OnyxSurfaceRaised),
                ) {
                    // Gold tint matches the gold border of this outlined button.
                    Icon(Icons.Default.CollectionsBookmark, null, modifier = Modifier.size(18.dp), tint = Gold)
                    Spacer(Modifier.width(8.dp))
                    // The label shows the same `selectedCount` that controls visibility, so with
                    // the example above it reads "2 items".
                    Text(
                        "Full Jewelry Set  ·  ${selectedCount} items",
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleSmall,
                        color = CreamHi,
                    )
                }
            }

        }
    }
}
