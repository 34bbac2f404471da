package com.talletia.jewellerytryon.ai

import android.graphics.Bitmap
import com.talletia.jewellerytryon.data.CraftsmanshipType
import com.talletia.jewellerytryon.data.OrnamentType

/** A single ornament to render in the multi-item compositor. */
data class MultiItemInput(
    val ornamentType: OrnamentType,
    val customPlacementText: String?,
    val weightGrams: Float? = null,
    val craftsmanshipType: CraftsmanshipType = CraftsmanshipType.AUTO,
    val sizeAdjustmentPercent: Int = 0
)

/** A [MultiItemInput] together with the photo of the piece. */
data class MultiItemBitmapInput(val bitmap: Bitmap, val input: MultiItemInput)
