/*
 * Binds one entry to onPick, giving a no-argument function that reports that entry.
 */
package com.talletia.jewellerytryon.ui

import com.talletia.jewellerytryon.data.DefaultModelEntry

private class DefaultModelPickAction(
    private val onPick: (DefaultModelEntry) -> Unit,
    private val entry: DefaultModelEntry,
) : () -> Unit {
    override fun invoke() = onPick(entry)
}
