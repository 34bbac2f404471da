/*
 * Shows one line of text in a Row that tells whether a shop location has been recorded, reading
 * the state that captureVerificationLocation fills.
 */
package com.talletia.jewellerytryon.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talletia.jewellerytryon.data.ShopLocation
import com.talletia.jewellerytryon.ui.theme.Gold
import com.talletia.jewellerytryon.ui.theme.StatusReadyGreen

@Composable
fun RowScope.VerificationLocationLabel(verificationLocation: MutableState<ShopLocation?>) {
    // Text and colour use the same null check: a stored location gives the green confirmation and
    // null gives the gold prompt. Reading the state here makes the label recompose when the
    // location changes.
    Text(
        text = if (verificationLocationValue(verificationLocation) != null) "✅ GPS लोकेशन दर्ज हो गई" else "📍 दुकान की GPS लोकेशन लें",
        color = if (verificationLocationValue(verificationLocation) != null) StatusReadyGreen else Gold
    )
}
