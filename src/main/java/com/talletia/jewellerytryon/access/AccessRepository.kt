/*
 * Talks to the shop-access server with JSON over HttpURLConnection. signIn, signUp and
 * refreshSession post through authCall, which turns the HTTP status and the reply's "error" field
 * into an AuthResult. getMyShop and incrementGenerationCount call request directly with a bearer
 * token, and return null for any status other than 200. request runs on the IO dispatcher and
 * returns the status with the parsed JSON body, or null if the connection fails or the reply is
 * not JSON. validateSignUpInput only checks the form locally and makes no network call.
 */
package com.talletia.jewellerytryon.access

import android.util.Base64
import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.text.Regex
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

private const val EMAIL_DOMAIN = "shop.seller-login.example"

private const val TAG = "AccessRepository"

/**
 * Allows 3 to 30 letters, digits, underscores or dots: "ab" fails, "ab.c" passes.
 */
private val USERNAME_PATTERN = Regex("^[a-zA-Z0-9_.]{3,30}$")

// A 10-digit Indian mobile number: must start 6-9.
private val PHONE_PATTERN = Regex("^[6-9][0-9]{9}$")

private const val MIN_PASSWORD_LENGTH = 6

/** System property naming the access server's base URL; local runs and tests point it at this machine. */
const val ACCESS_URL_PROPERTY = "tryzevar.access.url"

private const val DEFAULT_ACCESS_URL = "http://localhost:8787"

/**
 * Applied separately to connecting and to reading, so each stage can wait up to 15 seconds before
 * an IOException.
 */
private const val TIMEOUT_MS = 15_000

/** Tokens of a signed-in shop. */
data class Session(val accessToken: String, val refreshToken: String)

sealed class AuthResult {
    data class Success(val session: Session) : AuthResult()
    data object InvalidCredentials : AuthResult()
    data object UsernameTaken : AuthResult()
    data object PhoneTaken : AuthResult()
    data object NetworkError : AuthResult()

    /** Any other refusal, with the HTTP status and the server's error code. */
    data class Failed(val status: Int, val error: String) : AuthResult()
}

data class ShopDetails(
    val shopName: String,
    val phone: String,
    val active: Boolean,
    val count: Int,
    val limit: Int,
    val dailyCount: Int,
    val dailyLimit: Int,
)

/**
 * Client of the shop-access server over HTTP and JSON. A connection that fails is
 * [AuthResult.NetworkError], or null where the call returns a nullable; a refused token is null.
 */
class AccessRepository(
    private val baseUrl: String = System.getProperty(ACCESS_URL_PROPERTY) ?: DEFAULT_ACCESS_URL,
) {
    suspend fun signIn(username: String, password: String): AuthResult = authCall(
        "/auth/sign-in",
        JSONObject().put("email", "$username@$EMAIL_DOMAIN").put("password", password),
    )

    suspend fun signUp(
        shopName: String,
        phone: String,
        username: String,
        password: String,
        photoJpeg: ByteArray,
        latitude: Double,
        longitude: Double,
    ): AuthResult = authCall(
        "/auth/sign-up",
        JSONObject()
            .put("shop_name", shopName)
            .put("phone", phone)
            .put("email", "$username@$EMAIL_DOMAIN")
            .put("password", password)
            .put("photo_jpeg", Base64.encodeToString(photoJpeg, Base64.NO_WRAP))
            .put("latitude", latitude)
            .put("longitude", longitude),
    )

    /**
     * Every non-Success result becomes null, including NetworkError, so the caller cannot tell a
     * refused token from an unreachable server.
     */
    suspend fun refreshSession(refreshToken: String): Session? =
        (authCall("/auth/refresh", JSONObject().put("refresh_token", refreshToken)) as? AuthResult.Success)?.session

    suspend fun getMyShop(accessToken: String): ShopDetails? {
        val (status, json) = request("GET", "/shops/me", null, accessToken) ?: return null
        if (status != HttpURLConnection.HTTP_OK) return null
        return ShopDetails(
            shopName = json.optString("shop_name"),
            phone = json.optString("phone"),
            active = json.optBoolean("active", false),
            count = json.optInt("count"),
            limit = json.optInt("limit"),
            dailyCount = json.optInt("daily_count"),
            dailyLimit = json.optInt("daily_limit"),
        )
    }

    /** Counts one generation; returns the new total, or null when it was not counted. */
    suspend fun incrementGenerationCount(accessToken: String): Int? {
        // An empty JSONObject is passed, so the POST carries a "{}" body with a JSON Content-Type.
        val (status, json) = request("POST", "/shops/me/generations", JSONObject(), accessToken) ?: return null
        // If a 200 reply lacks "count", optInt returns 0 rather than null.
        return if (status == HttpURLConnection.HTTP_OK) json.optInt("count") else null
    }

    /** Returns the first error code of the form, or "" when the form is good. */
    fun validateSignUpInput(
        shopName: String,
        phone: String,
        username: String,
        password: String,
        confirmPassword: String,
        hasLocation: Boolean,
        hasPhoto: Boolean,
    ): String = when {
        // The checks run in order and the first one that fails wins: a bad phone together with a
        // short password returns "phone".
        shopName.isBlank() -> "shop_name"
        !PHONE_PATTERN.matches(phone) -> "phone"
        !USERNAME_PATTERN.matches(username) -> "username"
        // Length counts characters, so "abc12" (5) fails and "abc123" (6) passes.
        password.length < MIN_PASSWORD_LENGTH -> "password_length"
        password != confirmPassword -> "password_mismatch"
        !hasLocation -> "location"
        !hasPhoto -> "photo"
        else -> ""
    }

    private suspend fun authCall(path: String, body: JSONObject): AuthResult {
        // request returns null for a reply that is not JSON as well as for a failed connection, so
        // both become NetworkError.
        val (status, json) = request("POST", path, body, null) ?: return AuthResult.NetworkError
        val error = json.optString("error")
        return when {
            // getString throws JSONException when a token field is missing; this happens outside
            // request's catch, so the exception reaches the caller.
            status in 200..299 -> AuthResult.Success(Session(json.getString("access_token"), json.getString("refresh_token")))
            // 401 is checked before the error codes, so a 401 carrying "username_taken" still maps
            // to InvalidCredentials.
            status == HttpURLConnection.HTTP_UNAUTHORIZED -> AuthResult.InvalidCredentials
            error == "username_taken" -> AuthResult.UsernameTaken
            error == "phone_taken" -> AuthResult.PhoneTaken
            else -> AuthResult.Failed(status, error)
        }
    }

    /** Sends one request; null when the connection fails or the reply is not JSON. */
    private suspend fun request(method: String, path: String, body: JSONObject?, accessToken: String?): Pair<Int, JSONObject>? =
        withContext(Dispatchers.IO) {
            try {
                val connection = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = method
                    connection.connectTimeout = TIMEOUT_MS
                    connection.readTimeout = TIMEOUT_MS
                    connection.setRequestProperty("Accept", "application/json")
                    accessToken?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
                    if (body != null) {
                        // doOutput must be set before outputStream is requested, or the body
                        // cannot be written.
                        connection.doOutput = true
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                        connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                    }
                    // Reading responseCode completes the request if it has not been sent yet, then
                    // blocks until the status arrives.
                    val status = connection.responseCode
                    // For statuses of 400 and above, inputStream throws, so the body is read from
                    // errorStream instead; errorStream can be null, which is why the read is
                    // null-safe and orEmpty gives "".
                    val stream = if (status >= 400) connection.errorStream else connection.inputStream
                    val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
                    // A blank body becomes an empty JSONObject, so callers still get the status,
                    // and their opt reads fall back to defaults.
                    status to (if (text.isBlank()) JSONObject() else JSONObject(text))
                } finally {
                    // Runs in finally, so the connection is released on success and also when
                    // reading or parsing throws.
                    connection.disconnect()
                }
            } catch (e: IOException) {
                // IOException also covers timeouts and refused connections, since
                // SocketTimeoutException and ConnectException are subclasses.
                Log.w(TAG, "$method $path failed", e)
                null
            } catch (e: JSONException) {
                Log.w(TAG, "$method $path: reply is not JSON", e)
                null
            }
        }
}
