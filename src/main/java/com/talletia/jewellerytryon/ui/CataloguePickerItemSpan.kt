/*
 * Maps a grid index to the entry at that index and asks the per-entry span function for its span,
 * passing the grid's span scope through unchanged.
 */
package com.talletia.jewellerytryon.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.talletia.jewellerytryon.data.CatalogueEntry

class CataloguePickerItemSpan(private val span: (LazyGridItemSpanScope, CatalogueEntry) -> GridItemSpan, private val items: List<CatalogueEntry>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan {
        return span(scope, items[index])
    }
}
