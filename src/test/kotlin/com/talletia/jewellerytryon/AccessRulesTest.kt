/*
 * Checks the access rules one layer below the screens, with no activity started:
 * AccessRepository's validation, its mapping of server replies, and how AppViewModel moves
 * accessState after a check. A FakeClock is shared with AccessServerRule so tests can push time
 * past token lifetimes. AppViewModel works on its own coroutines, so settled() waits until the
 * state leaves Checking before reading it.
 */
package com.talletia.jewellerytryon

import android.app.Application
import com.talletia.jewellerytryon.access.AccessGateStore
import com.talletia.jewellerytryon.access.AccessRepository
import com.talletia.jewellerytryon.access.AuthResult
import com.talletia.jewellerytryon.ui.AccessUiState
import com.talletia.jewellerytryon.ui.AppViewModel
import com.talletia.jewellerytryon.ui.SignUpForm
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Time steps for the fake clock: an hour is 3,600,000 ms, and a day is 24 of those, 86,400,000 ms.
 */
private const val HOUR_MS = 3_600_000L
private const val DAY_MS = 24 * HOUR_MS

/** Rules of the shop-access job: form validation, token refresh, blank input, refused connections. */
@RunWith(RobolectricTestRunner::class)
class AccessRulesTest {
    /**
     * Shared with the access server rule, so moving clock.now here moves the server's time too,
     * which the refresh test relies on.
     */
    private val clock = FakeClock()

    @get:Rule
    val access = AccessServerRule(clock)

    private val store = AccessGateStore(appContext)

    private fun model() = AppViewModel(appContext as Application)

    /**
     * Reading accessState right after a call could still see Checking; this waits that out first.
     */
    private fun AppViewModel.settled(): AccessUiState {
        waitFor { accessState.value != AccessUiState.Checking }
        return accessState.value
    }

    /**
     * Pairs the cached access and refresh tokens so one assertion compares both.
     */
    private fun storedTokens() = runBlocking { store.getCachedAccessToken() to store.getCachedRefreshToken() }

    /**
     * validateSignUpInput returns an empty string when the form passes, and otherwise a key naming
     * a failing field. When every field fails, shop_name is the key reported.
     */
    @Test
    fun signUpValidationReportsTheFirstProblem() {
        val repository = AccessRepository()
        fun check(
            shop: String = "Ravi Jewellers", phone: String = "9876543210", user: String = "ravi_gold",
            password: String = "secret1", confirm: String = password, location: Boolean = true, photo: Boolean = true,
        ) = repository.validateSignUpInput(shop, phone, user, password, confirm, location, photo)

        assertEquals("", check())
        // Edge values that pass: a phone starting with 6, a three-character username with a dot,
        // and a six-character password.
        assertEquals("", check(phone = "6000000000", user = "a.b", password = "123456"))
        assertEquals("shop_name", check(shop = "  "))
        // Rejected phones: one starting with 5, nine digits, eleven digits and one with a space.
        // Rejected usernames: two characters, thirty-one characters, one with a space and one with
        // an @.
        listOf("5876543210", "987654321", "98765432100", "98765 4321").forEach { assertEquals(it, "phone", check(phone = it)) }
        listOf("ab", "a".repeat(31), "ravi gold", "ravi@gold").forEach { assertEquals(it, "username", check(user = it)) }
        // Five characters is one short of the six-character password that passes above.
        assertEquals("password_length", check(password = "12345"))
        assertEquals("password_mismatch", check(confirm = "secret2"))
        assertEquals("location", check(location = false))
        assertEquals("photo", check(photo = false))
        assertEquals("shop_name", check(shop = "", phone = "1", user = "x", password = "1", location = false, photo = false))

        // The form counts as located only with both coordinates; an invalid form is shown, not sent.
        val model = model()
        // Latitude without longitude counts as no location. accessState holds SignUp("location")
        // right away, with no wait, and the sign-in check shows no account was created.
        model.checkAccessOnline(
            SignUpForm("ravi_gold", "secret1", "secret1", "9876543210", "Ravi Jewellers", 26.9, null, "content://com.talletia.jewellerytryon.fileprovider/cache/shop.jpg"),
            appContext,
        )
        assertEquals(AccessUiState.SignUp("location"), model.accessState.value)
        assertEquals(AuthResult.InvalidCredentials, runBlocking { AccessRepository().signIn("ravi_gold", "secret1") })
    }

    /**
     * Past an hour (clock moved 1 h + 1 s), the access token is refreshed. Both tokens are
     * replaced, the server's inactive answer beats the stored true, and the stored flag turns
     * false. After a further 30 days and an hour, the refresh is refused: the model falls back to
     * the flag, set true again, shows Granted and leaves the tokens as they were.
     */
    @Test
    fun expiredAccessTokenIsRefreshedOnceAndARefusedRefreshFallsBackToTheStoredFlag() {
        val session = signUpShop("meena")
        runBlocking {
            store.setSession(session.accessToken, session.refreshToken)
            store.setActive(true) // a fallback would show Granted
        }
        clock.now += HOUR_MS + 1_000
        val model = model()
        model.recheckAccess()
        assertEquals(AccessUiState.Blocked, model.settled())
        val refreshed = storedTokens()
        assertNotEquals(session.accessToken, refreshed.first)
        assertNotEquals(session.refreshToken, refreshed.second)
        assertFalse(runBlocking { store.getCachedActive() })

        runBlocking { store.setActive(true) }
        clock.now += 30 * DAY_MS + HOUR_MS
        model.recheckAccess()
        assertEquals(AccessUiState.Granted, model.settled())
        assertEquals(refreshed, storedTokens())
    }

    /**
     * Blank or whitespace-only usernames and passwords leave the very same state object in place
     * (assertSame, not just equal) and store no token, both right away and after a further wait.
     */
    @Test
    fun blankSignInIsIgnored() {
        val model = model()
        // With nothing stored, checkCachedAccess settles on the default SignIn state that the
        // blank submits are compared against.
        model.checkCachedAccess()
        val before = model.settled()
        assertEquals(AccessUiState.SignIn(), before)
        listOf("" to "secret1", "   " to "secret1", "meena" to "", "meena" to " \t").forEach { (user, password) ->
            model.submitSignIn(user, password)
            assertSame(before, model.accessState.value)
        }
        waitFor { true }
        assertSame(before, model.accessState.value)
        assertNull(storedTokens().first)
    }

    /**
     * With the server stopped, the calls returning AuthResult give NetworkError and the token and
     * shop calls give null. Through the model, the refused sign-in becomes SignIn("no_internet").
     */
    @Test
    fun refusedConnectionIsANetworkErrorOrNull() {
        access.server.stop()
        val repository = AccessRepository()
        runBlocking {
            assertEquals(AuthResult.NetworkError, repository.signIn("meena", "secret1"))
            assertEquals(
                AuthResult.NetworkError,
                repository.signUp("Shop", "9876543210", "meena", "secret1", byteArrayOf(-1, -40), 28.6, 77.2),
            )
            assertNull(repository.refreshSession("refresh"))
            assertNull(repository.getMyShop("access"))
            assertNull(repository.incrementGenerationCount("access"))
        }
        val model = model()
        model.submitSignIn("meena", "secret1")
        assertEquals(AccessUiState.SignIn("no_internet"), model.settled())
    }

    /**
     * A repeated phone maps to PhoneTaken. The next sign-up, with a new phone and other photo
     * bytes, comes back as Failed(400, "invalid_input"). Unknown tokens give null from both
     * getMyShop and refreshSession.
     */
    @Test
    fun serverRefusalsMapToTheirResults() {
        signUpShop("meena", phone = "9876543210")
        val repository = AccessRepository()
        runBlocking {
            assertEquals(AuthResult.PhoneTaken, repository.signUp("Other", "9876543210", "other", "secret1", byteArrayOf(-1, -40), 1.0, 1.0))
            assertEquals(AuthResult.Failed(400, "invalid_input"), repository.signUp("Other", "9123456789", "other", "secret1", byteArrayOf(1, 2), 1.0, 1.0))
            assertNull(repository.getMyShop("not-a-token"))
            assertNull(repository.refreshSession("not-a-token"))
        }
    }
}
