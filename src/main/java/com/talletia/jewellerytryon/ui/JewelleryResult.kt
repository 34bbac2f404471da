package com.talletia.jewellerytryon.ui

/**
 * One jewellery item paired with its render result.
 */
data class JewelleryResult(
    val itemId: Long,
    val result: ItemResult,
)
