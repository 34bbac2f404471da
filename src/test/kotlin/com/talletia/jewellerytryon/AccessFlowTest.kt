/*
 * Drives the shop sign-in and sign-up screens end to end under Robolectric. Each test starts
 * MainActivity, types into Compose fields found by their string-resource labels, and checks both
 * the next screen and what reached the access server or the on-device AccessGateStore. Tests that
 * need an existing shop create it with signUpShop before the activity starts. Every step waits on
 * text: waitForText polls the semantics tree until a label appears, so each step depends on the
 * screen before it having settled.
 */
package com.talletia.jewellerytryon

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.talletia.jewellerytryon.access.AccessGateStore
import com.talletia.jewellerytryon.access.AccessRepository
import com.talletia.jewellerytryon.access.AuthResult
import com.talletia.jewellerytryon.access.Session
import com.talletia.jewellerytryon.ui.AccessUiState
import com.talletia.jewellerytryon.ui.AppViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** A JPEG start-of-image marker is all the stand-in checks of a shop photo. */
private val JPEG_BYTES = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xD9.toByte())

/** Signs a shop up straight through [AccessRepository], for tests that start after sign-up. */
internal fun signUpShop(username: String, password: String = "secret1", phone: String = "9876543210"): Session =
    (runBlocking { AccessRepository().signUp("Shop $username", phone, username, password, JPEG_BYTES, 28.6, 77.2) } as AuthResult.Success).session

/** The shop-access job as a new user meets it: MainActivity → screens → AppViewModel → stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp")
class AccessFlowTest {
    /**
     * Order 0 makes this the outer rule, so the access server is up before the compose rule starts
     * and stays up until after it finishes.
     */
    @get:Rule(order = 0)
    val access = AccessServerRule()

    /**
     * This rule sets no content of its own; it attaches to the Compose hierarchy that the
     * MainActivity launched by start() builds.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * Reads the same stored session and active flag the app uses, so tests can seed them or check
     * what sign-in and sign-out left behind.
     */
    private val store = AccessGateStore(appContext)

    private fun text(id: Int) = appContext.getString(id)

    /**
     * setup() takes the activity through create, start and resume to visible, so its first
     * composition is under way when this returns.
     */
    private fun start(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Polls for up to 20 seconds until some node carries exactly this text; if the text never
     * appears, waitUntil throws and the test fails.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Matching on text and click action together finds the button even when a plain label shows
     * the same words.
     */
    private fun button(text: String): SemanticsNodeInteraction = compose.onNode(hasText(text) and hasClickAction())

    /**
     * Submit stays disabled until both fields hold non-blank text: a username alone and a
     * whitespace-only password are both refused. A wrong password must show the
     * invalid-credentials message and leave no access token stored.
     */
    @Test
    fun signInStartsEmptyAndRefusesBlankAndWrongCredentials() {
        signUpShop("meena")
        start()
        waitForText(text(R.string.sign_in_title))
        val submit = button(text(R.string.sign_in_submit))
        submit.assertIsNotEnabled()
        compose.onNodeWithText(text(R.string.sign_in_username_label)).performTextInput("meena")
        submit.assertIsNotEnabled()
        compose.onNodeWithText(text(R.string.sign_in_password_label)).performTextInput("   ")
        submit.assertIsNotEnabled()
        compose.onNodeWithText(text(R.string.sign_in_password_label)).performTextReplacement("wrong-password")
        submit.assertIsEnabled().performClick()
        waitForText(text(R.string.sign_in_invalid_credentials))
        assertNull(runBlocking { store.getCachedAccessToken() })
    }

    /**
     * Sign-up in three rounds. A five-digit phone shows the phone error, and the sign-in check
     * proves no account was made. With a valid phone and a location but no photo, the form shows a
     * photo prompt; once the photo is taken, sign-up creates ravi_gold and returns to sign-in.
     */
    @Test
    fun signUpChecksTheFormCapturesLocationAndPhotoAndRefusesATakenUsername() {
        val activity = start().get()
        waitForText(text(R.string.sign_in_title))
        button(text(R.string.go_to_sign_up)).performClick()
        waitForText(text(R.string.sign_up_title))
        fillSignUp(phone = "12345")
        submitSignUp()
        waitForText(text(R.string.sign_up_error_phone))
        assertEquals(AuthResult.InvalidCredentials, runBlocking { AccessRepository().signIn("ravi_gold", "secret1") })

        compose.onNodeWithText(text(R.string.sign_up_phone_label)).performScrollTo().performTextReplacement("9876543210")
        // Permissions and a simulated GPS fix are set up before the location button is tapped,
        // because captureLocation waits for the captured-location label.
        grantLocationAndCamera(activity.application)
        captureLocation()
        submitSignUp()
        waitForText("दुकान के बाहर की फोटो लें")
        capturePhoto(activity)
        submitSignUp()
        waitForText(text(R.string.sign_in_title))
        assertEquals(AuthResult.Success::class, runBlocking { AccessRepository().signIn("ravi_gold", "secret1") }::class)

        // The same username with a different phone, so the refusal can only come from the
        // username. Permissions granted in the second round still hold.
        button(text(R.string.go_to_sign_up)).performClick()
        waitForText(text(R.string.sign_up_title))
        fillSignUp(phone = "9123456789")
        captureLocation()
        capturePhoto(activity)
        submitSignUp()
        waitForText(text(R.string.sign_up_error_username_taken))
    }

    /**
     * A freshly signed-up shop is expected to sign in to the inactive message. The username is
     * typed with spaces around it and must still be accepted.
     */
    @Test
    fun signInWithAnInactiveShopIsBlockedUntilSignOut() {
        signUpShop("kiran")
        // ViewModelProvider returns the activity's own AppViewModel, so the test watches the same
        // state the screen renders.
        val model = ViewModelProvider(start().get())[AppViewModel::class.java]
        waitForText(text(R.string.sign_in_title))
        compose.onNodeWithText(text(R.string.sign_in_username_label)).performTextInput(" kiran ")
        compose.onNodeWithText(text(R.string.sign_in_password_label)).performTextInput("secret1")
        button(text(R.string.sign_in_submit)).performClick()
        waitForText(text(R.string.access_inactive_message))

        // Recheck passes through Checking. Waiting for it to leave Checking before asserting
        // Blocked shows the check ran and kept the gate closed.
        button(text(R.string.access_recheck)).performClick()
        waitFor(20_000) { model.accessState.value != AccessUiState.Checking }
        assertEquals(AccessUiState.Blocked, model.accessState.value)
        waitForText(text(R.string.access_inactive_message))

        // Signing out must both show sign-in again and clear the cached access token.
        button(text(R.string.sign_out)).performClick()
        waitForText(text(R.string.sign_in_title))
        assertNull(runBlocking { store.getCachedAccessToken() })
    }

    /**
     * A stored session with no typed credentials makes the first settled screen the inactive
     * message rather than sign-in.
     */
    @Test
    fun coldStartWithAStoredSessionGoesStraightToBlocked() {
        val session = signUpShop("asha")
        runBlocking { store.setSession(session.accessToken, session.refreshToken) }
        start()
        waitForText(text(R.string.access_inactive_message))
    }

    /**
     * The server is stopped before start, so the access check cannot reach it. The first start
     * shows the inactive message; after setActive(true), a fresh start waits for a screen past the
     * gate.
     */
    @Test
    fun unreachableServerFallsBackToTheStoredActiveFlag() {
        runBlocking { store.setSession("stored-access", "stored-refresh") }
        access.server.stop()

        val first = start()
        waitForText(text(R.string.access_inactive_message))
        // Tearing down the first activity leaves only the second one's screens for waitForText to
        // search.
        first.pause().stop().destroy()

        runBlocking { store.setActive(true) }
        start()
        waitForText("चरण 1: ग्राहक की फोटो")
    }

    /**
     * performTextInput adds to what a field already holds, so each field must be empty when this
     * runs. The phone is the one value the rounds vary.
     */
    private fun fillSignUp(phone: String) {
        // Scrolls first, since lower fields can sit below the 914dp-tall test screen set by the
        // class's qualifiers.
        fun type(label: Int, value: String) = compose.onNodeWithText(text(label)).performScrollTo().performTextInput(value)
        type(R.string.sign_up_shop_name_label, "Ravi Jewellers")
        type(R.string.sign_up_phone_label, phone)
        type(R.string.sign_up_username_label, "ravi_gold")
        type(R.string.sign_up_password_label, "secret1")
        type(R.string.sign_up_confirm_password_label, "secret1")
    }

    private fun submitSignUp() = button(text(R.string.sign_up_submit)).performScrollTo().performClick()

    /**
     * Robolectric shadows grant both runtime permissions on the application, enable GPS and feed a
     * fix at 26.9124, 75.7873 to the location manager.
     */
    private fun grantLocationAndCamera(app: Application) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 26.9124; longitude = 75.7873 })
    }

    /**
     * Both labels are literal text rather than resources, so a change to the screen's wording
     * breaks this helper.
     */
    private fun captureLocation() {
        button("📍 दुकान की GPS लोकेशन लें").performScrollTo().performClick()
        waitForText("✅ GPS लोकेशन दर्ज हो गई")
    }

    /** Taps the photo button, then plays the camera: writes a JPEG to the target uri and answers OK. */
    private fun capturePhoto(activity: Activity) {
        button("🏬 दुकान के बोर्ड की फोटो लें").performScrollTo().performClick()
        // waitForIdle lets the click's launch of the camera intent complete before the shadow is
        // asked for it.
        compose.waitForIdle()
        // Robolectric records activities started for result instead of running them; the next one
        // recorded must be the image-capture intent.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        // The output uri must be present in EXTRA_OUTPUT or the !! fails the test. The older
        // getParcelableExtra overload is why the deprecation warning is suppressed.
        @Suppress("DEPRECATION")
        writeJpeg(started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)
        // RESULT_OK comes with no data intent, so the app has to read the photo from the uri it
        // passed, not from the result.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        waitForText("✅ दुकान की फोटो ले ली गई")
    }
}
