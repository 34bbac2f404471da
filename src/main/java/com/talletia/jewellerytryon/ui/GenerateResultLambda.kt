/*
 * Packages AppViewModel.generateResultForItem, with its captured context, customer photo and item,
 * as a suspend function object. generate hands that object to recoverResult.
 */
package com.talletia.jewellerytryon.ui

import android.app.Application
import android.graphics.Bitmap

internal class GenerateResultLambda(
        private val viewModel: AppViewModel,
        private val context: Application,
        private val customerBitmap: Bitmap,
        private val item: JewelleryItem
    ) : suspend () -> JewelleryResult {
        override suspend fun invoke() = viewModel.generateResultForItem(context, customerBitmap, item)
    }
