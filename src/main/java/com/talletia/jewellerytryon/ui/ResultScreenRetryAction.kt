package com.talletia.jewellerytryon.ui

/**
 * Retry action for one result on the result screen.
 */
internal class ResultScreenRetryAction(
        private val viewModel: AppViewModel,
        private val result: JewelleryResult,
) : () -> Unit {
  override fun invoke() {
    // Retries by item ID, so it targets whichever result currently holds that ID.
    viewModel.retryItem(result.itemId)
  }
}
