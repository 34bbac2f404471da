/*
 * Renders one try-on result as a card: a success shows the generated image, a saved badge, a
 * fine-tune button, and a row with Save and WhatsApp share buttons, while an error shows a
 * message, sometimes the raw error text, and a retry button. The card keeps no state of its own.
 * It reads and writes the MutableState holders it is given (showSizeTuningDialog, saving,
 * pendingSaveAction), so the caller sees each change. Saving and sharing run as coroutines in the
 * supplied scope. On devices below Android 10, the save closure is stored in pendingSaveAction
 * before the storage permission request is launched.
 */
package com.talletia.jewellerytryon.ui

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talletia.jewellerytryon.R
import com.talletia.jewellerytryon.ui.theme.Gold
import com.talletia.jewellerytryon.ui.theme.GoldShimmer
import com.talletia.jewellerytryon.ui.theme.Onyx
import com.talletia.jewellerytryon.ui.theme.OnyxSurfaceRaised
import com.talletia.jewellerytryon.ui.theme.StatusReadyGreen
import com.talletia.jewellerytryon.ui.theme.WhatsAppGreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every input comes through the constructor, and Content reads them on each composition. The three
 * MutableState fields are shared with the caller, so writes made here show up in the caller's
 * state, and the caller's changes show up here.
 */
internal class ResultCardContent(
    private val result: JewelleryResult,
    private val isSaved: Boolean,
    private val onRetry: () -> Unit,
    private val showSizeTuningDialog: MutableState<Boolean>,
    private val currentAdjustmentPercent: Int,
    private val scope: CoroutineScope,
    private val context: Context,
    private val onSaved: () -> Unit,
    private val storagePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val whatsAppPackage: String?,
    private val saving: MutableState<Boolean>,
    private val pendingSaveAction: MutableState<(() -> Unit)?>,
) {
    /**
     * Picks the layout by checking the runtime type of result.result: ItemResult.Success gets the
     * image and action buttons, and ItemResult.Error gets the message and retry.
     */
    @Composable
    fun Content() {
        Column(
            modifier            = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The smart-cast item gives each branch direct access to resultBitmap and tagline, or
            // to message.
            when (val item = result.result) {
                is ItemResult.Success -> {
                    // This conversion is not remembered, so the Android bitmap is wrapped again on
                    // every recomposition of this branch.
                    val imageBitmap = item.resultBitmap.asImageBitmap()

                    // ContentScale.Fit scales the image to the card width without cropping. The
                    // clip and the border use the same 12dp shape so the gold outline follows the
                    // rounded corners.
                    Image(
                        bitmap = imageBitmap,
                        contentDescription = item.tagline,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .border(
                                1.dp,
                                Gold.copy(alpha = 0.35f),
                                RoundedCornerShape(12.dp)
                            ),
                        contentScale = ContentScale.Fit
                    )

                    // isSaved is supplied by the caller. Nothing in this class sets it, so the
                    // badge appears only after the caller recomposes the card with true.
                    if (isSaved) {
                        Text(
                            text = "✓ ${stringResource(R.string.saved_confirmation)}",
                            modifier = Modifier.padding(top = 10.dp),
                            color = StatusReadyGreen,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }

                    // This button only flips showSizeTuningDialog to true. Whatever reads that
                    // shared state decides whether a dialog appears.
                    OutlinedButton(
                        onClick = { showSizeTuningDialog.value = true },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 10.dp)
                            .heightIn(min = 44.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            containerColor          = OnyxSurfaceRaised
                        ),
                        border = androidx.compose.foundation.BorderStroke(
                            1.dp,
                            GoldShimmer.copy(alpha = 0.8f)
                        )
                    ) {
                        // The label factory takes the current percentage, and what it returns is
                        // invoked with this button's RowScope as the receiver.
                        ResultCardFineTuneLabel(currentAdjustmentPercent)(this)
                    }

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment     = Alignment.Top
                    ) {
                        // ── SAVE ──────────────────────────────────────────────
                        OutlinedButton(
                            onClick = remember(result, scope, context, item, onSaved, storagePermissionLauncher) {
                                {
                                    // Maps the id to a save name: an itemId of 7 becomes "7", and
                                    // an itemId equal to COMBINED_RESULT_ID becomes "set".
                                    val itemId = if (result.itemId != COMBINED_RESULT_ID) result.itemId.toString() else "set"
                                    // The closure reads saving.value when it runs, not when it is
                                    // created. That is why the remembered onClick still sees the
                                    // current flag even though saving is not one of its keys. A
                                    // second tap while a save is running does nothing.
                                    val save = {
                                        if (!saving.value) {
                                            // This is set synchronously, so the button disables on
                                            // the next recomposition, before
                                            // saveResultPhotoFromCard has done any work.
                                            saving.value = true
                                            // saveResultPhotoFromCard receives the same flag, so it
                                            // runs while the button stays disabled.
                                            scope.launch {
                                                // The trailing lambda lets saveResultPhotoFromCard
                                                // write the shared flag. The button is re-enabled
                                                // only when that function passes false back through
                                                // it.
                                                saveResultPhotoFromCard(context, item, itemId, onSaved) { saving.value = it }
                                            }
                                        }
                                    }
                                    // Before Android 10, writing to shared storage needs WRITE_EXTERNAL_STORAGE.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                        // The closure is stored before the permission request
                                        // starts, so it is already there when the launcher's
                                        // result arrives. The card itself never calls
                                        // pendingSaveAction.
                                        pendingSaveAction.value = save
                                        // The launcher's type gives a Boolean result for this
                                        // single permission string. This code does not check
                                        // whether the permission is already granted before
                                        // launching the request.
                                        storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    } else {
                                        // On Android 10 and above, no permission request is made
                                        // and the save starts at once.
                                        save()
                                    }
                                }
                            },
                            modifier = Modifier.weight(1f).heightIn(min = 52.dp),
                            enabled = !saving.value,
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.outlinedButtonColors(
                                containerColor = OnyxSurfaceRaised
                            ),
                            border = androidx.compose.foundation.BorderStroke(1.5.dp, Gold),
                            content = { Text(stringResource(R.string.save)) },
                        )
                        // ── WHATSAPP SHARE ────────────────────────────────────
                        Button(
                            onClick = remember(scope, context, item, result) {
                                { scope.launch { shareResultPhotoFromCard(context, item, result.itemId) } }
                            },
                            modifier = Modifier.weight(1.2f).heightIn(min = 52.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (whatsAppPackage != null)
                                    WhatsAppGreen
                                else
                                    Gold,
                                contentColor   = Onyx
                            ),
                            content = {
                                ResultCardWhatsAppLabel(whatsAppPackage = whatsAppPackage)(this)
                            }
                        )
                    }
                }
                is ItemResult.Error -> {
                    // errorMessageFor turns the message into the main user-facing text, and that
                    // text is always shown first in this branch.
                    Text(
                        text = errorMessageFor(item.message),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    // The raw message is added below only when it is not blank and is not one of
                    // the four listed codes. For example, "no_internet" shows only the mapped
                    // text, while "HTTP 500" shows the mapped text and then "HTTP 500".
                    if (item.message.isNotBlank()
                        && item.message != "no_image"
                        && item.message != "no_internet"
                        && item.message != "access_inactive"
                        && item.message != "daily_limit"
                    ) {
                        // The raw text is shown smaller and a little faded so it reads as detail
                        // under the main message.
                        Text(
                            text  = item.message,
                            modifier = Modifier.padding(top = 4.dp),
                            color = MaterialTheme.colorScheme.error.copy(alpha = 0.8f),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // The retry button is shown for every error, whatever the message, and passes
                    // the click straight to onRetry.
                    OutlinedButton(
                        onClick  = onRetry,
                        modifier = Modifier.padding(top = 8.dp),
                        shape    = RoundedCornerShape(8.dp)
                    ) { Text(stringResource(R.string.try_again)) }
                }
            }
        }
    }

}
