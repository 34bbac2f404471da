/*
 * Gets the current location from LocationCapture and writes it into the shared Compose state, so
 * composables reading that state recompose with it.
 */
package com.talletia.jewellerytryon.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.talletia.jewellerytryon.data.LocationCapture
import com.talletia.jewellerytryon.data.ShopLocation

internal suspend fun fetchCurrentShopLocation(
    context: Context,
    verificationLocation: MutableState<ShopLocation?>,
) {
    val location = LocationCapture.getCurrentLocation(context)
    verificationLocation.value = location
}
