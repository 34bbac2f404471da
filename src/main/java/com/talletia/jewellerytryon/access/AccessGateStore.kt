/*
 * Keeps the access token, refresh token and shop active flag in a preferences DataStore file named
 * "access_gate", so they survive a cold start. Each value is exposed as a Flow that follows every
 * change, and as a suspend getter that reads the current value once. Writes go through DataStore
 * edit blocks: setSession stores both tokens together, setActive stores the flag alone, and clear
 * removes all three keys.
 */
package com.talletia.jewellerytryon.access

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

// Cached session + the shop's `active` flag, in their own DataStore file.

private val Context.accessDataStore by preferencesDataStore(name = "access_gate")

private val ACCESS_TOKEN_KEY = stringPreferencesKey("access_token")
private val REFRESH_TOKEN_KEY = stringPreferencesKey("refresh_token")
private val ACTIVE_KEY = booleanPreferencesKey("shop_active")

/**
 * Persists the session tokens and the shop's active flag so they survive a
 * cold start.
 */
class AccessGateStore(private val context: Context) {

    val cachedAccessToken: Flow<String?> = context.accessDataStore.data.map { it[ACCESS_TOKEN_KEY] }
    val cachedRefreshToken: Flow<String?> = context.accessDataStore.data.map { it[REFRESH_TOKEN_KEY] }

    /** A flag that was never stored reads as false. */
    val cachedActive: Flow<Boolean> = context.accessDataStore.data.map { it[ACTIVE_KEY] ?: false }

    // first() suspends until the DataStore emits its current snapshot, then stops collecting, so
    // the result is the stored value at the time of the call and later changes are not followed.
    suspend fun getCachedAccessToken(): String? = cachedAccessToken.first()

    suspend fun getCachedRefreshToken(): String? = cachedRefreshToken.first()

    suspend fun getCachedActive(): Boolean = cachedActive.first()

    // Both tokens are written in one edit transaction, so a reader never sees a new access token
    // paired with an old refresh token.
    suspend fun setSession(accessToken: String, refreshToken: String) {
        context.accessDataStore.edit {
            it[ACCESS_TOKEN_KEY] = accessToken
            it[REFRESH_TOKEN_KEY] = refreshToken
        }
    }

    suspend fun setActive(active: Boolean) {
        context.accessDataStore.edit { it[ACTIVE_KEY] = active }
    }

    // The active flag is removed too, so after clear cachedActive falls back to false through its
    // default.
    suspend fun clear() {
        context.accessDataStore.edit {
            it.remove(ACCESS_TOKEN_KEY)
            it.remove(REFRESH_TOKEN_KEY)
            it.remove(ACTIVE_KEY)
        }
    }
}
