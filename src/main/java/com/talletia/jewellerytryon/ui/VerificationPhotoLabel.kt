/*
 * Shows a Row label telling whether the shop-board photo URI has been set, following the same
 * pattern as the location label but with a Uri state.
 */
package com.talletia.jewellerytryon.ui

import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talletia.jewellerytryon.ui.theme.Gold
import com.talletia.jewellerytryon.ui.theme.StatusReadyGreen

@Composable
fun RowScope.VerificationPhotoLabel(verificationPhotoUri: MutableState<Uri?>) {
    // A non-null URI gives the green confirmation and null gives the gold prompt. Reading the
    // state during composition makes the label update once the photo is taken.
    Text(
        text = if (verificationPhotoValue(verificationPhotoUri) != null) "✅ दुकान की फोटो ले ली गई" else "🏬 दुकान के बोर्ड की फोटो लें",
        color = if (verificationPhotoValue(verificationPhotoUri) != null) StatusReadyGreen else Gold
    )
}

/**
 * Plain read of the photo state, the counterpart of verificationLocationValue.
 */
internal fun verificationPhotoValue(verificationPhotoUri: MutableState<Uri?>): Uri? = verificationPhotoUri.value
