package com.talletia.jewellerytryon.ui

import android.net.Uri
import com.talletia.jewellerytryon.data.CraftsmanshipType
import com.talletia.jewellerytryon.data.OrnamentType

/**
 * One jewellery item the user is creating.
 */
data class JewelleryItem(
    val id: Long,
    val photoUri: Uri,
    val originalPhotoUri: Uri = photoUri,
    val boundaryTraced: Boolean = false,
    // Trace-to-scale: bounding box of the traced shape (photo pixels)
    val traceBboxWidthPx: Float? = null,
    val traceBboxHeightPx: Float? = null,
    // Trace-to-scale: real-world size
    val realWidthMm: Float? = null,
    val realHeightMm: Float? = null,
    val ornamentType: OrnamentType? = null,
    val customOrnamentText: String = "",
    val weightGrams: Float? = null,
    // Craftsmanship + customisation
    val craftsmanshipType: CraftsmanshipType = CraftsmanshipType.AUTO,
    val sizeAdjustmentPercent: Int = 0,
    // Jewellery-set flow: include this item in the set
    val includeInSet: Boolean = false,
    // Catalogue: id of the catalogue entry, if any
    val catalogueId: Long? = null,
) {
    /**
     * Complete only once an ornament type is chosen. OTHER also needs custom text that is not
     * blank, so whitespace alone still leaves the item incomplete. Weight, size and photo fields
     * never affect completeness.
     */
    val isComplete: Boolean
        get() = ornamentType != null &&
            (ornamentType != OrnamentType.OTHER || customOrnamentText.isNotBlank())
}
