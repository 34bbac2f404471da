/*
 * Returns null for any item, ignoring its argument entirely.
 */
package com.talletia.jewellerytryon.ui

private object DefaultModelPickerDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
