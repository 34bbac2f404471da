package com.talletia.jewellerytryon.ui

/**
 * Size refine action for one result on the result screen; takes the
 * adjustment in percent.
 */
internal class ResultScreenRefineAction(
        private val viewModel: AppViewModel,
        private val result: JewelleryResult,
) : (Int) -> Unit {
  override fun invoke(adjustPercent: Int) {
    // The percent is forwarded unchanged; negative values shrink the item.
    viewModel.refineScaleForItem(result.itemId, adjustPercent)
  }
}
