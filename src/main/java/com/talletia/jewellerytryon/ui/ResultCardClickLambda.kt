package com.talletia.jewellerytryon.ui

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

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
