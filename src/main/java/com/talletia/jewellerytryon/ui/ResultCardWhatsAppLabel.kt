package com.talletia.jewellerytryon.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.talletia.jewellerytryon.R

/**
 * Label of the share button: names WhatsApp when a WhatsApp package is
 * available, otherwise shows the generic share text.
 */
internal class ResultCardWhatsAppLabel(private val whatsAppPackage: String?) {
  @Composable
  operator fun invoke(scope: RowScope) {
    // Only null counts as missing, so any non-null package name, even an empty one, shows the
    // WhatsApp label.
    Text(
            if (whatsAppPackage != null) "💬 ${stringResource(R.string.share_whatsapp)}"
            else "📤 ${stringResource(R.string.share)}",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyLarge
    )
  }
}
