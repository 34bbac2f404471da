/*
 * Turns a per-entry content-type function into an index-based one by looking each index up in
 * items.
 */
package com.talletia.jewellerytryon.ui

import com.talletia.jewellerytryon.data.CatalogueEntry

class CataloguePickerContentType(private val contentType: (CatalogueEntry) -> Any, private val items: List<CatalogueEntry>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return contentType(items[index])
    }
}
