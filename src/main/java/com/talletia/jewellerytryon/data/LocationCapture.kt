/*
 * Resolves a single latitude and longitude pair for a shop location, returning null whenever no
 * position can be obtained. It picks GPS if that provider is enabled, otherwise the network
 * provider. It returns that provider's last known fix at once when one exists. Otherwise it
 * suspends until one fresh update arrives or the timeout passes. A private extension wraps
 * getLastKnownLocation so that a missing permission yields null rather than an exception.
 */
package com.talletia.jewellerytryon.data

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * Captures the user's current coordinates for the shop location field
 * using the platform LocationManager.
 */
object LocationCapture {

    /**
     * The lint permission check is suppressed here. A missing permission surfaces instead as
     * SecurityException, which both location calls catch and turn into null.
     */
    @android.annotation.SuppressLint("MissingPermission")
    suspend fun getCurrentLocation(context: Context, timeoutMs: Long = 15_000L): ShopLocation? {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return null

        // GPS is chosen whenever both providers are enabled. If neither is enabled, the function
        // returns null without waiting.
        val provider = when {
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
            else -> return null
        }

        // A cached fix is returned without any check of its age or accuracy. The function waits
        // for a fresh update only when no fix is cached.
        val lastKnown = locationManager.getLastKnownLocationOrNull(provider)
        if (lastKnown != null) {
            return ShopLocation(
                latitude = lastKnown.latitude,
                longitude = lastKnown.longitude,
            )
        }

        return try {
            // On timeout, withTimeoutOrNull cancels the inner suspension and returns null, which
            // runs invokeOnCancellation and unregisters the listener.
            withTimeoutOrNull(timeoutMs) {
                // Wait for a single fresh fix; the listener is removed on cancellation or timeout.
                suspendCancellableCoroutine<ShopLocation> { continuation ->
                    val listener = object : LocationListener {
                        override fun onLocationChanged(location: Location) {
                            locationManager.removeUpdates(this)
                            // The isActive guard skips resuming a continuation that the timeout or
                            // the caller has already cancelled.
                            if (continuation.isActive) {
                                continuation.resume(
                                    ShopLocation(
                                        latitude = location.latitude,
                                        longitude = location.longitude,
                                    )
                                )
                            }
                        }
                    }
                    continuation.invokeOnCancellation {
                        locationManager.removeUpdates(listener)
                    }
                    // Callbacks arrive on the main looper, so onLocationChanged runs on the main
                    // thread whatever dispatcher the caller uses. The cancellation handler is
                    // registered before the request so that cleanup is always in place.
                    locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
                }
            }
        } catch (_: SecurityException) {
            // requestSingleUpdate throws SecurityException when permission is absent, and this
            // maps it to null like the other failures.
            null
        }
    }

    @android.annotation.SuppressLint("MissingPermission")
    private fun LocationManager.getLastKnownLocationOrNull(provider: String): Location? {
        return try {
            getLastKnownLocation(provider)
        } catch (_: SecurityException) {
            null
        }
    }
}
