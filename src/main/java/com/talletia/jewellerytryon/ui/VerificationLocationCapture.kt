/*
 * Fetches the device's current location as a ShopLocation and stores it in a Compose MutableState,
 * which the location label reads back through verificationLocationValue.
 */
package com.talletia.jewellerytryon.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.talletia.jewellerytryon.data.LocationCapture
import com.talletia.jewellerytryon.data.ShopLocation

/**
 * Suspends until the location lookup returns, then stores whatever it gave; a null result
 * overwrites any earlier location, so the label goes back to its prompt.
 */
suspend fun captureVerificationLocation(context: Context, verificationLocation: MutableState<ShopLocation?>) {
    setVerificationLocation(verificationLocation, LocationCapture.getCurrentLocation(context))
}

internal fun setVerificationLocation(verificationLocation: MutableState<ShopLocation?>, location: ShopLocation?) {
    verificationLocation.value = location
}

internal fun verificationLocationValue(verificationLocation: MutableState<ShopLocation?>): ShopLocation? = verificationLocation.value
