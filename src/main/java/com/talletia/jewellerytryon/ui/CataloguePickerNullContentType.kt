/*
 * Content-type function that gives null for every item, whatever it is.
 */
package com.talletia.jewellerytryon.ui

object CataloguePickerNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
