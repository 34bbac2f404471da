/*
 * Holds one saved catalogue photo with its save time; the ornament type is nullable and sits
 * beside a free-text ornament field.
 */
package com.talletia.jewellerytryon.data

import android.net.Uri

data class CatalogueEntry(
    val id: Long,
    val photoUri: Uri,
    val ornamentType: OrnamentType?,
    val customOrnamentText: String,
    val savedAt: Long
)
