/*
 * Renders the fine-tune button's text as one Compose Text in bold gold label style, building the
 * adjustment suffix inline from the stored percent.
 */
package com.talletia.jewellerytryon.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.talletia.jewellerytryon.ui.theme.GoldShimmer

/**
 * Label of the "Fine-Tune Size" button; shows the current size adjustment
 * (e.g. " [+5%]") when it is not zero.
 */
internal class ResultCardFineTuneLabel(private val currentAdjustmentPercent: Int) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Only positive values get an explicit plus because negative ints already print their
        // minus, so 5 gives " [+5%]" and -3 gives " [-3%]".
        Text(
                "📏 साइज़ बदलें (Fine-Tune Size)" +
                        if (currentAdjustmentPercent != 0) {
                            " [${if (currentAdjustmentPercent > 0) "+$currentAdjustmentPercent" else "$currentAdjustmentPercent"}%]"
                        } else "",
                fontWeight = FontWeight.Bold,
                color = GoldShimmer,
                style = MaterialTheme.typography.labelLarge
        )
    }
}
