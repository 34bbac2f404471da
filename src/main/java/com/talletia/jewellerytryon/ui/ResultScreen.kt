/*
 * Shows one card per try-on result once generation is done, and otherwise only the headline and
 * the two navigation buttons. The result list comes from the view model's generation state. Each
 * card's size adjustment is looked up from the matching piece in the home state, and the view
 * model's retrying item id swaps that card for a spinner. Saving can wait on a storage permission
 * through one shared pending action. The helpers below map error codes to messages, write a result
 * to the cache for sharing, and send it through the first installed package in WHATSAPP_PACKAGES
 * or through a chooser.
 */
package com.talletia.jewellerytryon.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talletia.jewellerytryon.R
import com.talletia.jewellerytryon.data.ImageCaptureUtils
import com.talletia.jewellerytryon.ui.theme.Cream
import com.talletia.jewellerytryon.ui.theme.CreamMuted
import com.talletia.jewellerytryon.ui.theme.Gold
import com.talletia.jewellerytryon.ui.theme.GoldShimmer
import com.talletia.jewellerytryon.ui.theme.Onyx
import com.talletia.jewellerytryon.ui.theme.OnyxSurface
import java.io.File
import kotlin.math.roundToInt

/**
 * Checked in order; the first installed package is the one used.
 */
private val WHATSAPP_PACKAGES = listOf("com.whatsapp", "com.whatsapp.w4b")

/** One card per try-on result, with save, share, retry and size tuning, then new customer / back home. */
@Composable
fun ResultScreen(model: AppViewModel, onStartOver: () -> Unit, onBlockedRetry: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val state by model.generationState.collectAsState()
    val homeState by model.homeState.collectAsState()
    val retryingItemId by model.retryingItemId.collectAsState()
    // Item ids saved while this screen is composed; the set is held only in memory and marks each
    // card as saved.
    val savedResultIds = remember { mutableStateOf(emptySet<Long>()) }
    // Below Android 10 a save waits here for the storage permission.
    val pendingSaveAction = remember { mutableStateOf<(() -> Unit)?>(null) }
    // The pending save runs only on a grant, and it is cleared either way, so a denial drops that
    // save.
    val storagePermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) pendingSaveAction.value?.invoke()
        pendingSaveAction.value = null
    }
    // Looked up once per composition of the screen and passed to every card. shareResultPhoto
    // repeats the lookup on its own.
    val whatsAppPackage = remember { installedWhatsAppPackage(context) }
    // Any state other than Done gives an empty list, so no result cards are drawn.
    val results = (state as? GenerationUiState.Done)?.results.orEmpty()

    Scaffold { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                stringResource(R.string.result_headline_title),
                color = GoldShimmer,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )
            Text(stringResource(R.string.result_headline_subtitle), color = CreamMuted, style = MaterialTheme.typography.bodyMedium)
            results.forEach { result ->
                key(result.itemId) {
                    val showSizeTuningDialog = remember { mutableStateOf(false) }
                    val saving = remember { mutableStateOf(false) }
                    // Read from the home piece with the same id, with 0 when no piece matches.
                    val adjustment = homeState.jewelleryItems.firstOrNull { it.id == result.itemId }?.sizeAdjustmentPercent ?: 0
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(18.dp),
                        colors = CardDefaults.cardColors(containerColor = OnyxSurface),
                        border = BorderStroke(1.dp, Gold.copy(alpha = 0.4f)),
                    ) {
                        // Only the card being retried shows a spinner; the other cards keep their
                        // content.
                        if (retryingItemId == result.itemId) {
                            Box(Modifier.fillMaxWidth().heightIn(min = 160.dp), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(color = Gold)
                            }
                        } else {
                            // The action objects are built again on each recomposition from the
                            // current model and result.
                            ResultCardContent(
                                result = result,
                                isSaved = result.itemId in savedResultIds.value,
                                onRetry = ResultScreenRetryAction(model, result),
                                showSizeTuningDialog = showSizeTuningDialog,
                                currentAdjustmentPercent = adjustment,
                                scope = scope,
                                context = context,
                                onSaved = ResultScreenSaveIdAction(result, savedResultIds),
                                storagePermissionLauncher = storagePermissionLauncher,
                                whatsAppPackage = whatsAppPackage,
                                saving = saving,
                                pendingSaveAction = pendingSaveAction,
                            ).Content()
                        }
                    }
                    if (showSizeTuningDialog.value) {
                        SizeTuningDialog(
                            initialPercent = adjustment,
                            onApply = { ResultScreenRefineAction(model, result)(it); showSizeTuningDialog.value = false },
                            onDismiss = { showSizeTuningDialog.value = false },
                        )
                    }
                }
            }
            Button(
                onClick = onStartOver,
                modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Gold, contentColor = Onyx),
            ) { Text(stringResource(R.string.new_customer), fontWeight = FontWeight.Bold) }
            OutlinedButton(onClick = onBlockedRetry, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.back_to_home), color = Cream)
            }
        }
    }
}

/** Size tuning of one result, in percent from -30 to +30 by steps of 5. */
@Composable
private fun SizeTuningDialog(initialPercent: Int, onApply: (Int) -> Unit, onDismiss: () -> Unit) {
    // Seeded once from the current adjustment. The dialog leaves composition when closed, so
    // reopening seeds it again.
    var percent by remember { mutableIntStateOf(initialPercent) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("📏 साइज़ बदलें") },
        text = {
            Column {
                // The sign is added only to positive values, giving +10%, 0% and -5%.
                Text("${if (percent > 0) "+" else ""}$percent%", color = GoldShimmer, fontWeight = FontWeight.Bold)
                // Eleven steps between -30 and 30 give 13 stops, 5 apart. Rounding to an Int
                // removes float noise, so 14.99 becomes 15.
                Slider(
                    value = percent.toFloat(),
                    onValueChange = { percent = it.roundToInt() },
                    valueRange = -30f..30f,
                    steps = 11,
                )
            }
        },
        confirmButton = { Button(onClick = { onApply(percent) }) { Text("लागू करें") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("रद्द करें") } },
    )
}

/** The message for an error code that the view model sets; anything else is generic. */
@Composable
internal fun errorMessageFor(code: String): String = when (code) {
    "no_image" -> stringResource(R.string.error_no_image)
    "no_internet" -> stringResource(R.string.error_no_internet)
    "access_inactive" -> stringResource(R.string.access_inactive_message)
    "daily_limit" -> "आज की फोटो सीमा पूरी हो गई — कल फिर कोशिश करें"
    else -> stringResource(R.string.sign_in_generic_error)
}

/**
 * getPackageInfo throws NameNotFoundException for a package that is not found, which counts here
 * as not installed.
 */
private fun installedWhatsAppPackage(context: Context): String? = WHATSAPP_PACKAGES.firstOrNull {
    try {
        context.packageManager.getPackageInfo(it, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/** Writes the result to the cache and returns its FileProvider uri for sharing. */
internal fun shareableUriFor(context: Context, bitmap: Bitmap, itemId: Long): Uri = ImageCaptureUtils.writeToCache(
    context, bitmap, File(ImageCaptureUtils.imagesDir(context), "tryon_share_$itemId.jpg"), Bitmap.CompressFormat.JPEG,
)

/** Sends the image with its tagline: straight to WhatsApp when it is installed, else through a chooser. */
internal fun shareResultPhoto(context: Context, uri: Uri, tagline: String) {
    // The image and the tagline go in one send intent, with read access to the content uri granted
    // to the receiver.
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "image/jpeg"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_TEXT, tagline)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    val whatsApp = installedWhatsAppPackage(context)
    // setPackage returns the same intent, now aimed at that package. Without such a package, a
    // chooser with no title is shown instead.
    val intent = if (whatsApp != null) send.setPackage(whatsApp) else Intent.createChooser(send, null)
    // The platform requires a new task to start an activity from a context that is not an
    // Activity.
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
