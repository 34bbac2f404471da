package com.talletia.jewellerytryon.ui

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Click action for a result card's save button; forwards its captured state to
 * [resultCardSaveClick].
 */
internal class ResultCardClickLambda(
        private val result: JewelleryResult,
        private val launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
        private val scope: CoroutineScope,
        private val saving: MutableState<Boolean>,
        private val onSaved: () -> Unit,
        private val context: Context,
        private val outcome: ItemResult,
        private val pendingSave: MutableState<Boolean>
) : () -> Unit {
    /**
     * The MutableState holders themselves are passed, not their values, so resultCardSaveClick
     * sees the state as it is at click time.
     */
    override fun invoke() {
        resultCardSaveClick(result, launcher, scope, saving, onSaved, context, outcome, pendingSave)
    }
}

/**
 * The card's save flow for a caller whose permission launcher asks for several permissions:
 * below Android 10 it only marks the save as pending and asks for storage access; otherwise it
 * saves through [saveResultPhotoFromCard] unless a save is already running.
 */
internal fun resultCardSaveClick(
    result: JewelleryResult,
    launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
    onSaved: () -> Unit,
    context: Context,
    outcome: ItemResult,
    pendingSave: MutableState<Boolean>,
) {
    val item = outcome as? ItemResult.Success ?: return
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        pendingSave.value = true
        launcher.launch(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    } else if (!saving.value) {
        saving.value = true
        val label = if (result.itemId != COMBINED_RESULT_ID) result.itemId.toString() else "set"
        scope.launch { saveResultPhotoFromCard(context, item, label, onSaved) { saving.value = it } }
    }
}
