/*
 * Maps a grid index to its entry's key by looking the index up in items.
 */
package com.talletia.jewellerytryon.ui

import com.talletia.jewellerytryon.data.CatalogueEntry

class CataloguePickerItemKey(private val key: (CatalogueEntry) -> Any, private val items: List<CatalogueEntry>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])

}
