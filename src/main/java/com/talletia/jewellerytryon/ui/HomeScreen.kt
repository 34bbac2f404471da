/*
 * Builds the home screen of the try-on flow: the customer photo step, the list of jewellery
 * pieces, and the dialogs that feed them. HomeScreen holds every dialog flag, item id and pending
 * camera uri in remembered state. It hands the flags to HomeScreenContent to set, and shows each
 * dialog while its flag is true or its id is non-null. A dialog's actions first clear that
 * dialog's own state, then call the view model or raise the next dialog's flag. Every camera shot
 * takes one path: capture records the target, then the permission callback runs either at once or
 * after the user answers. The smaller composables below draw the photo card, the usage badge, the
 * dashed add button and one card per piece.
 */
package com.talletia.jewellerytryon.ui

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import coil.compose.AsyncImage
import com.talletia.jewellerytryon.R
import com.talletia.jewellerytryon.data.CraftsmanshipType
import com.talletia.jewellerytryon.data.DefaultModelEntry
import com.talletia.jewellerytryon.data.OrnamentType
import com.talletia.jewellerytryon.data.loadDefaultModels
import com.talletia.jewellerytryon.ui.theme.GoldTag
import com.talletia.jewellerytryon.ui.theme.Cream
import com.talletia.jewellerytryon.ui.theme.CreamMuted
import com.talletia.jewellerytryon.ui.theme.Gold
import com.talletia.jewellerytryon.ui.theme.Onyx
import com.talletia.jewellerytryon.ui.theme.OnyxSurface
import com.talletia.jewellerytryon.ui.theme.OnyxSurfaceRaised

/**
 * The home screen: customer photo, jewellery pieces and Generate. It owns the dialog flags that
 * [HomeScreenContent] sets, the camera launchers and the dialogs those flags open.
 */
@Composable
fun HomeScreen(model: AppViewModel, onTryOn: () -> Unit) {
    val context = LocalContext.current
    // Only the display preferences are unwrapped with a delegate. The other flows stay State
    // objects so they can be passed to HomeScreenContent and read there on each recomposition.
    val ui by model.uiPreferences.collectAsState()
    val homeState = model.homeState.collectAsState()
    val catalogue = model.catalogue.collectAsState()
    val usageCount = model.usageCount.collectAsState()
    val usageLimit = model.usageLimit.collectAsState()
    val showDisplaySettingsDialog = remember { mutableStateOf(false) }
    val showCustomerSourcePicker = remember { mutableStateOf(false) }
    val showModelPicker = remember { mutableStateOf(false) }
    // When non-null, the id of the piece whose outline is being traced; the BoundaryTraceDialog
    // further down is shown for that piece.
    val boundaryEditingItemId = remember { mutableStateOf<Long?>(null) }
    // When non-null, the piece whose coin is being chosen; picking a coin clears this and moves
    // the id into coinTrace.
    val coinPickerItemId = remember { mutableStateOf<Long?>(null) }
    // The piece and the chosen coin's diameter, while the coin is being traced.
    var coinTrace by remember { mutableStateOf<Pair<Long, Float>?>(null) }
    val showJewellerySourcePicker = remember { mutableStateOf(false) }
    val showCataloguePicker = remember { mutableStateOf(false) }
    // Records which camera the permission callback should start, because that callback receives
    // only the Boolean grant result.
    val captureTarget = remember { mutableStateOf(CaptureTarget.CUSTOMER) }
    // The uri handed to the customer camera before launch, read back in the camera callback
    // because TakePicture reports only whether a picture was saved.
    val pendingCustomerUri = remember { mutableStateOf<Uri?>(null) }
    val pendingJewelleryUri = remember { mutableStateOf<Uri?>(null) }

    // Unit as the key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.refreshCatalogue() }

    // The photo is passed on only when the camera reports it saved and a pending uri exists; a
    // cancelled shot leaves the current customer photo as it was.
    val customerCamera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        pendingCustomerUri.value?.takeIf { saved }?.let(model::setCustomerPhoto)
    }
    // Same rule as the customer camera, but a saved shot is added as a new jewellery item.
    val jewelleryCamera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        pendingJewelleryUri.value?.takeIf { saved }?.let(model::addJewelleryItem)
    }
    val permissionResult = PermissionResultCallback(
        context, captureTarget, customerCamera, jewelleryCamera, pendingCustomerUri, pendingJewelleryUri,
    )
    val cameraPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission(), permissionResult)
    // The target must be written before the callback runs or the permission dialog opens;
    // otherwise the callback would read the previous target.
    val capture = { target: CaptureTarget ->
        captureTarget.value = target
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            permissionResult(true)
        } else {
            cameraPermission.launch(Manifest.permission.CAMERA)
        }
    }

    // HomeScreenContent returns a function of the Scaffold padding, which is called here at once.
    Scaffold { padding ->
        HomeScreenContent(
            onTryOn, model, showDisplaySettingsDialog, usageCount, usageLimit, homeState, showCustomerSourcePicker,
            catalogue, boundaryEditingItemId, coinPickerItemId, showJewellerySourcePicker, showCataloguePicker,
        )(padding)
    }

    // The dialogs below are drawn after the Scaffold and stay shown while their state is set;
    // every close lambda just resets that state.
    if (showDisplaySettingsDialog.value) {
        DisplaySettingsDialog(ui, model::setAgePreset, model::setFontScale) { showDisplaySettingsDialog.value = false }
    }
    if (showCustomerSourcePicker.value) {
        val close = { showCustomerSourcePicker.value = false }
        // Each action closes this picker before starting the camera or raising the model picker,
        // so only one dialog is up at a time.
        PickerDialog(close) {
            with(
                CustomerPhotoSourcePickerContent(
                    onTakePhoto = { close(); capture(CaptureTarget.CUSTOMER) },
                    onChooseModel = { close(); showModelPicker.value = true },
                    onDismiss = close,
                ),
            ) { Content() }
        }
    }
    if (showModelPicker.value) {
        val close = { showModelPicker.value = false }
        // Remembered inside the if block, so the filters and the loaded list are dropped when the
        // picker closes and start empty when it reopens.
        val activeFilters = remember { mutableStateOf(emptyMap<String, String>()) }
        var models by remember { mutableStateOf(emptyList<DefaultModelEntry>()) }
        // The picker shows no entries until loadDefaultModels returns.
        LaunchedEffect(Unit) { models = loadDefaultModels(context) }
        PickerDialog(close) {
            // The filtered list is recomputed on every recomposition from the loaded models and
            // the current filter map.
            DefaultModelPickerContent(
                filtered = models.filter { it.matches(activeFilters.value) },
                onPick = {
                    close()
                    model.setCustomerPhoto(Uri.parse("file:///android_asset/default-models/${it.filename}"))
                },
                onDismiss = close,
                activeFilters = activeFilters,
            )
        }
    }
    if (showJewellerySourcePicker.value) {
        val close = { showJewellerySourcePicker.value = false }
        // Here the jewellery source offers only the camera or cancel.
        AlertDialog(
            onDismissRequest = close,
            title = { Text(stringResource(R.string.add_jewellery_photo)) },
            confirmButton = {
                Button(onClick = { close(); capture(CaptureTarget.JEWELLERY) }) {
                    Text(stringResource(R.string.take_jewellery_photo))
                }
            },
            dismissButton = { TextButton(onClick = close) { Text("रद्द करें") } },
        )
    }
    // Picking an entry closes the picker and adds the piece. Removing an entry leaves the picker
    // open, and the list redraws from catalogue.value.
    if (showCataloguePicker.value) {
        val close = { showCataloguePicker.value = false }
        PickerDialog(close) {
            with(
                CataloguePickerCardContent(
                    entries = catalogue.value,
                    onPick = { close(); model.addFromCatalogue(it) },
                    onRemove = model::removeFromCatalogue,
                    onTakeNew = { close(); capture(CaptureTarget.JEWELLERY) },
                    onDismiss = close,
                ),
            ) { CardContent() }
        }
    }
    // The id can outlive its piece, for example after the piece is removed. In that case the id is
    // cleared during composition and no trace dialog is drawn.
    boundaryEditingItemId.value?.let { id ->
        val item = homeState.value.jewelleryItems.firstOrNull { it.id == id }
        if (item == null) {
            boundaryEditingItemId.value = null
        } else {
            BoundaryTraceDialog(
                photoUri = item.originalPhotoUri,
                onDone = { model.applyBoundaryPhoto(id, it); boundaryEditingItemId.value = null },
                onDismiss = { boundaryEditingItemId.value = null },
            )
        }
    }
    coinPickerItemId.value?.let { id ->
        val close = { coinPickerItemId.value = null }
        PickerDialog(close) {
            // One callback closes the coin picker and stores the piece id with the chosen
            // diameter, so the trace dialog takes its place on the next recomposition.
            with(CoinDenominationPickerContent(onDismiss = close, onSelect = { close(); coinTrace = id to it })) { Content() }
        }
    }
    // Destructures the pair into the piece id and the coin's diameter in millimetres. The same
    // stale-id check as the boundary trace applies here.
    coinTrace?.let { (id, coinDiameterMm) ->
        val item = homeState.value.jewelleryItems.firstOrNull { it.id == id }
        if (item == null) {
            coinTrace = null
        } else {
            // The coin is traced in the same photo as the piece, so both boxes share its pixels.
            BoundaryTraceDialog(
                photoUri = item.originalPhotoUri,
                onDone = { model.applyCoinCalibration(id, coinDiameterMm, it.bboxWidthPx, it.bboxHeightPx); coinTrace = null },
                onDismiss = { coinTrace = null },
                title = "फोटो में रखे सिक्के के चारों ओर उंगली से घेरा बनाएं",
                hint = "सिक्के के असली नाप से आभूषण का असली साइज़ निकाला जाएगा",
                cancelLabel = "रद्द करें",
            )
        }
    }
}

/**
 * The Card's content slot is a ColumnScope lambda, so callers place their children straight into
 * the card's column.
 */
@Composable
private fun PickerDialog(onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Card(
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = OnyxSurface),
            border = BorderStroke(1.dp, Gold.copy(alpha = 0.5f)),
            content = content,
        )
    }
}

/** Step 1 of the home screen: the customer photo, take / retake, and the privacy line. */
@Composable
internal fun ProfileCardContent(homeState: HomeUiState, showCustomerSourcePicker: MutableState<Boolean>) {
    // Shows the photo only while a customer photo uri exists; until then the card holds just the
    // title, the button and the privacy line.
    Column(
        modifier = Modifier.fillMaxWidth().padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "चरण 1: ग्राहक की फोटो",
            modifier = Modifier.fillMaxWidth(),
            color = Gold,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        homeState.customerPhotoUri?.let {
            AsyncImage(
                model = it,
                contentDescription = "ग्राहक की फोटो",
                modifier = Modifier.size(180.dp).clip(RoundedCornerShape(14.dp)),
                contentScale = ContentScale.Crop,
            )
        }
        Button(
            onClick = { showCustomerSourcePicker.value = true },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Gold, contentColor = Onyx),
        ) {
            // The same button serves both first capture and retake; only its label changes with
            // whether a photo uri is set.
            val label = if (homeState.customerPhotoUri == null) R.string.take_customer_photo else R.string.retake_customer_photo
            Text(stringResource(label), fontWeight = FontWeight.Bold)
        }
        Text(stringResource(R.string.privacy_reassurance), color = CreamMuted, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
internal fun UsageBadge(used: Int, limit: Int) {
    // Highlighted once the count reaches the limit or passes it. For example, 5 of 5 and 6 of 5
    // are both highlighted, and 4 of 5 is not.
    GoldTag(stringResource(R.string.usage_badge, used, limit), highlighted = used >= limit)
}

@Composable
internal fun DashedAddButton(label: String, onClick: () -> Unit) {
    // The clip comes before clickable, so the click ripple stays inside the rounded corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .clip(RoundedCornerShape(14.dp))
            .drawBehind {
                // The dash intervals are in pixels: 12 drawn, then 8 skipped, repeating around the
                // border. The stroke width and corner radius are converted from dp.
                drawRoundRect(
                    color = Gold.copy(alpha = 0.7f),
                    style = Stroke(1.5.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 8f))),
                    cornerRadius = CornerRadius(14.dp.toPx()),
                )
            }
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = Gold, fontWeight = FontWeight.Bold)
    }
}

/** One jewellery piece: photo, type, custom text for OTHER, set, craftsmanship, weight, trace and coin size. */
@Composable
internal fun JewelleryItemCard(
    item: JewelleryItem,
    onRemove: () -> Unit,
    onSelectOrnamentType: (OrnamentType) -> Unit,
    onSetCustomText: (String) -> Unit,
    onRefineDesign: () -> Unit,
    onRevertDesign: () -> Unit,
    onPickCoin: () -> Unit,
    onChangeIncludeInSet: (Boolean) -> Unit,
    onChangeCraftsmanship: (CraftsmanshipType) -> Unit,
    onChangeWeightGrams: (Float?) -> Unit,
) {
    // The open state of each menu is local to this card and is not reported upward.
    var typeMenuOpen by remember { mutableStateOf(false) }
    var craftMenuOpen by remember { mutableStateOf(false) }
    // Keyed on item.id, so the text is seeded from weightGrams only when the card shows a
    // different piece. While the id stays the same, the field keeps the raw text typed, such as a
    // trailing dot.
    var weightText by remember(item.id) { mutableStateOf(item.weightGrams?.toString().orEmpty()) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(OnyxSurfaceRaised)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(
                model = item.photoUri,
                contentDescription = null,
                modifier = Modifier.size(72.dp).clip(RoundedCornerShape(10.dp)),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.width(10.dp))
            Box(Modifier.weight(1f)) {
                OutlinedButton(onClick = { typeMenuOpen = true }) {
                    // Falls back to the prompt string while no type is chosen.
                    Text(item.ornamentType?.hindiLabel ?: stringResource(R.string.select_ornament_type), color = Cream)
                }
                DropdownMenu(expanded = typeMenuOpen, onDismissRequest = { typeMenuOpen = false }) {
                    OrnamentType.entries.forEach { type ->
                        DropdownMenuItem(text = { Text(type.hindiLabel) }, onClick = { typeMenuOpen = false; onSelectOrnamentType(type) })
                    }
                }
            }
            IconButton(onClick = onRemove) { Icon(Icons.Default.Delete, contentDescription = "हटाएं", tint = CreamMuted) }
        }
        // The free-text field exists only while the type is OTHER; its text is read from and
        // written to the item itself.
        if (item.ornamentType == OrnamentType.OTHER) {
            OutlinedTextField(
                value = item.customOrnamentText,
                onValueChange = onSetCustomText,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.other_ornament_type_placeholder)) },
                supportingText = { Text(stringResource(R.string.other_ornament_hint)) },
                singleLine = true,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = item.includeInSet, onCheckedChange = onChangeIncludeInSet)
            Text("सेट में शामिल", color = Cream, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
            Box {
                TextButton(onClick = { craftMenuOpen = true }) { Text(item.craftsmanshipType.hindiLabel, color = Gold) }
                DropdownMenu(expanded = craftMenuOpen, onDismissRequest = { craftMenuOpen = false }) {
                    CraftsmanshipType.entries.forEach { type ->
                        DropdownMenuItem(
                            text = { Text("${type.hindiLabel} — ${type.description}") },
                            onClick = { craftMenuOpen = false; onChangeCraftsmanship(type) },
                        )
                    }
                }
            }
        }
        OutlinedTextField(
            value = weightText,
            onValueChange = { text ->
                weightText = text.filter { it.isDigit() || it == '.' }
                onChangeWeightGrams(weightText.toFloatOrNull()?.takeIf { it > 0f })
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("वज़न (ग्राम)") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Exactly one of the two buttons shows: revert after a trace, trace before one.
            if (item.boundaryTraced) {
                OutlinedButton(onClick = onRevertDesign, modifier = Modifier.weight(1f)) { Text("↺ मूल फोटो") }
            } else {
                OutlinedButton(onClick = onRefineDesign, modifier = Modifier.weight(1f)) { Text("✂ आभूषण घेरें") }
            }
            // A coin gives a real size only against a traced piece.
            OutlinedButton(onClick = onPickCoin, enabled = item.traceBboxWidthPx != null, modifier = Modifier.weight(1f)) {
                val width = item.realWidthMm
                val height = item.realHeightMm
                // The real size appears only when both sides are known, rounded to whole
                // millimetres; for example, 23.6 and 18.2 read as 24 × 18 mm.
                Text(if (width != null && height != null) "📏 %.0f × %.0f mm".format(width, height) else "🪙 सिक्के से साइज़")
            }
        }
    }
}
