/*
 * Renders the customer photo source dialog body as a ColumnScope extension, with a bold heading
 * and three full-width buttons stacked 10.dp apart. Each button hands its click straight to one
 * constructor callback: the filled button to onTakePhoto, the outlined one to onChooseModel and
 * the text button to onDismiss. No state is kept, so what follows a click, including closing the
 * dialog, is up to the caller.
 */
package com.talletia.jewellerytryon.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.talletia.jewellerytryon.R

/** Customer photo source dialog body: take a photo, choose a model, or cancel. */
internal class CustomerPhotoSourcePickerContent(
    private val onTakePhoto: () -> Unit,
    private val onChooseModel: () -> Unit,
    private val onDismiss: () -> Unit,
) {
    @Composable
    fun ColumnScope.Content() {
        // The outer ColumnScope receiver goes unused here; the inner Column's spacing and start
        // alignment lay out all four children.
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text("ग्राहक की फोटो", fontWeight = FontWeight.Bold)
            Button(
                onClick = onTakePhoto,
                modifier = Modifier.fillMaxWidth(),
            ) { CustomerPhotoTakeLabel() }
            OutlinedButton(
                onClick = onChooseModel,
                modifier = Modifier.fillMaxWidth(),
            ) { CustomerPhotoChooseLabel() }
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
            ) { CustomerPhotoCancelLabel() }
        }
    }
}

@Composable
private fun CustomerPhotoTakeLabel() {
    // Only this label is read from string resources; the other two are literals.
    Text(stringResource(R.string.take_customer_photo))
}

@Composable
private fun CustomerPhotoChooseLabel() {
    Text("🧍  मॉडल की फोटो चुनें")
}

@Composable
private fun CustomerPhotoCancelLabel() {
    Text("रद्द करें")
}
