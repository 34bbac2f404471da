package com.talletia.jewellerytryon.ui

import com.talletia.jewellerytryon.data.DefaultModelEntry

/** Maps a grid index of the default model picker to the content type of its entry. */
class DefaultModelPickerItemContentType(
    private val contentType: (DefaultModelEntry) -> Any?,
    private val items: List<DefaultModelEntry>,
) : Function1<Int, Any?> {
    /**
     * index must lie within items, as items[index] throws otherwise.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
