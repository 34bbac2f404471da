/*
 * Shows a modal dialog where the user picks an age/comfort preset and fine-tunes a font scale,
 * then closes it. The dialog keeps no state of its own. Every selected mark, the percent label and
 * the slider position are read from currentPreferences, and every user action is only forwarded
 * through onPresetSelected or onFontScaleChanged. The caller must store the new value and
 * recompose with updated preferences, or the dialog keeps showing the old choice. The close icon,
 * the done button and the dialog's own dismiss request all call onDismiss, since changes are
 * already reported as they happen.
 */
package com.talletia.jewellerytryon.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.talletia.jewellerytryon.data.AgeGroupPreset
import com.talletia.jewellerytryon.data.UiPreferences
import com.talletia.jewellerytryon.ui.theme.Cream
import com.talletia.jewellerytryon.ui.theme.CreamMuted
import com.talletia.jewellerytryon.ui.theme.Gold
import com.talletia.jewellerytryon.ui.theme.GoldShimmer
import com.talletia.jewellerytryon.ui.theme.Onyx
import com.talletia.jewellerytryon.ui.theme.OnyxSurface
import com.talletia.jewellerytryon.ui.theme.OnyxSurfaceRaised
import kotlin.math.roundToInt

/**
 * The slider and both step buttons work in the range 0.85..1.55 for currentPreferences.fontScale.
 * Only the buttons clamp their own results to that range.
 */
@Composable
fun DisplaySettingsDialog(
    currentPreferences: UiPreferences,
    onPresetSelected: (AgeGroupPreset) -> Unit,
    onFontScaleChanged: (Float) -> Unit,
    onDismiss: () -> Unit,
) {
    // The dialog calls onDismiss on a back press or an outside tap. This is the same callback the
    // close icon and done button use, so every way out behaves alike and nothing is rolled back.
    Dialog(onDismissRequest = onDismiss) {
        // The outer card's border gradient runs top to bottom, from GoldShimmer through Gold to a
        // darker brown.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 16.dp),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(
                containerColor = OnyxSurface
            ),
            border = BorderStroke(
                1.5.dp,
                Brush.verticalGradient(
                    colors = listOf(GoldShimmer, Gold, Color(0xFF5A4418))
                )
            )
        ) {
            // The column centres its children horizontally. The header row, labels, slider row and
            // buttons use fillMaxWidth, so they span the full card width anyway.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Header
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The emoji and the two-line title sit together on the left. SpaceBetween in
                    // the parent row pushes the close button to the far right.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(text = "⚙️", fontSize = 24.sp, modifier = Modifier.padding(end = 8.dp))
                        Column {
                            Text(
                                text = "दृश्य एवं फॉन्ट सेटिंग",
                                style = MaterialTheme.typography.titleLarge,
                                color = Gold,
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                text = "अपनी सुविधा अनुसार आकार चुनें",
                                style = MaterialTheme.typography.bodySmall,
                                color = CreamMuted
                            )
                        }
                    }
                    // Close only dismisses. It does not undo any preset or font change already
                    // sent through the callbacks.
                    IconButton(onClick = onDismiss) {
                        Icon(imageVector = Icons.Filled.Close, contentDescription = "Close", tint = CreamMuted)
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Preset selector
                Text(
                    text = "आयु एवं सुविधा मोड (Presets):",
                    style = MaterialTheme.typography.labelLarge,
                    color = GoldShimmer,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp)
                )

                // One card is drawn per enum constant, in declaration order, so a new
                // AgeGroupPreset constant gets a row here without changing this code. isSelected
                // compares each constant by equality with the stored preset, so exactly one row is
                // highlighted whenever the stored preset is one of the constants.
                AgeGroupPreset.values().forEach { preset ->
                    val isSelected = currentPreferences.preset == preset
                    // The whole card is clickable and calls onPresetSelected, so tapping the text
                    // works as well as tapping the radio. Tapping the already selected preset
                    // still fires the callback again. A selected card gets a raised background and
                    // a 2dp gold border; the others get a dark fill and a 1dp brown border.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 5.dp)
                            .clickable { onPresetSelected(preset) },
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = if (isSelected) OnyxSurfaceRaised else Color(0xFF16100B)
                        ),
                        border = BorderStroke(
                            if (isSelected) 2.dp else 1.dp,
                            if (isSelected) Gold else Color(0xFF3E3123)
                        )
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The radio's own onClick calls the same callback with the same
                            // preset, so tapping it gives the same result as tapping anywhere else
                            // on the card.
                            RadioButton(
                                selected = isSelected,
                                onClick = { onPresetSelected(preset) },
                                colors = RadioButtonDefaults.colors(
                                    selectedColor = Gold,
                                    unselectedColor = CreamMuted.copy(alpha = 0.5f)
                                )
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            // weight(1f) lets the label and description take the width left after
                            // the radio and spacer, so long Hindi text wraps instead of widening
                            // the row.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text = preset.labelHindi,
                                    style = MaterialTheme.typography.bodyLarge,
                                    color = if (isSelected) Gold else Cream,
                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                                )
                                Text(
                                    text = preset.descriptionHindi,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = CreamMuted,
                                    fontSize = 12.sp
                                )
                            }
                        }
                    }
                }

                // The label below shows fontScale as a rounded percent. For example, 1.15 becomes
                // 115%, and roundToInt absorbs float noise such as 114.99999 so it still reads
                // 115%.
                Spacer(modifier = Modifier.height(16.dp))

                // Fine-tuning Font Scale Slider
                Text(
                    text = "बारीक आकार समायोजन (Font Size: ${(currentPreferences.fontScale * 100).roundToInt()}%):",
                    style = MaterialTheme.typography.labelLarge,
                    color = GoldShimmer,
                    modifier = Modifier.fillMaxWidth()
                )

                // This row holds decrement, slider and increment. A range of 0.85..1.55 with steps
                // = 6 gives 8 snap positions (6 inner plus the two ends) spaced 0.1 apart: 0.85,
                // 0.95, 1.05 and so on up to 1.55. The slider passes each new value straight to
                // onFontScaleChanged. The buttons move by the same 0.1, so starting from a snap
                // position they land on the slider's positions too.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Decrement button
                    FilledIconButton(
                        onClick = { onFontScaleChanged((currentPreferences.fontScale - 0.1f).coerceAtLeast(0.85f)) },
                        colors = IconButtonDefaults.filledIconButtonColors(
                            containerColor = OnyxSurfaceRaised
                        ),
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        // The button around this glyph subtracts 0.1 and then clamps at 0.85. From
                        // 0.95 it sends 0.85; from 0.90 the raw 0.80 is raised to 0.85; at 0.85 it
                        // resends 0.85 unchanged.
                        Text(
                            text = "−",
                            style = MaterialTheme.typography.headlineSmall,
                            color = Gold,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // Font scale slider
                    Slider(
                        value = currentPreferences.fontScale,
                        onValueChange = onFontScaleChanged,
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 12.dp),
                        valueRange = 0.85f..1.55f,
                        steps = 6,
                        colors = SliderDefaults.colors(
                            thumbColor = Gold,
                            activeTrackColor = Gold,
                            inactiveTrackColor = Color(0xFF3E3123)
                        )
                    )

                    // Increment button
                    FilledIconButton(
                        onClick = { onFontScaleChanged((currentPreferences.fontScale + 0.1f).coerceAtMost(1.55f)) },
                        colors = IconButtonDefaults.filledIconButtonColors(
                            containerColor = OnyxSurfaceRaised
                        ),
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        // The button around this glyph mirrors decrement: it adds 0.1 and clamps
                        // at 1.55. For example, 1.50 sends 1.55 rather than 1.60, and at 1.55 it
                        // resends 1.55.
                        Text(
                            text = "+",
                            style = MaterialTheme.typography.headlineSmall,
                            color = Gold,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                // Preview text box
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp)
                        .background(Color(0xFF140E0A), RoundedCornerShape(10.dp))
                        .border(1.dp, Color(0xFF4A3A26), RoundedCornerShape(10.dp))
                        .padding(12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The sample uses bodyLarge from MaterialTheme with no font size set here, so
                    // its size follows the theme typography supplied by the surrounding
                    // composition.
                    Text(
                        text = "नमुना: 'शाही ज्वेलरी वर्चुअल ट्राई-ऑन'",
                        style = MaterialTheme.typography.bodyLarge,
                        color = Cream,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center
                    )
                }

                // Confirm button
                Spacer(modifier = Modifier.height(18.dp))
                // Done only calls onDismiss, just like close and the dialog's dismiss request.
                // There is no separate apply step because each preset or scale change has already
                // been sent through the callbacks.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Gold,
                        contentColor = Onyx
                    )
                ) {
                    // The text sets no colour, so it takes contentColor Onyx from the button
                    // colours and stays dark on the gold fill.
                    Text(
                        text = "पूर्ण (DONE)",
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
