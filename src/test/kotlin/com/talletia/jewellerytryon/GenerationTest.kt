/*
 * Runs the try-on generation path against AccessServerRule's access server and the Firebase AI
 * models the app builds. It covers access gating before a render, the result picture with the
 * piece and shop banner, the second try when a render is never verified, and the multi-piece
 * composite. GenerationFixtures holds helpers shared with GenerationRulesTest. Its reflection
 * helpers reach AppViewModel's private repository field and GeminiRepository's lazy model fields
 * by name, so renaming those fields breaks the tests. Shops are created through AccessRepository,
 * with their sessions stored in AccessGateStore.
 */
package com.talletia.jewellerytryon

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.firebase.Firebase
import com.google.firebase.ai.GenerativeModel
import com.google.firebase.ai.ai
import com.google.firebase.ai.type.ResponseModality
import com.google.firebase.ai.type.generationConfig
import com.talletia.jewellerytryon.access.AccessGateStore
import com.talletia.jewellerytryon.access.AccessRepository
import com.talletia.jewellerytryon.access.AuthResult
import com.talletia.jewellerytryon.ai.GeminiRepository
import com.talletia.jewellerytryon.ai.GenerationOutcome
import com.talletia.jewellerytryon.ai.MultiItemBitmapInput
import com.talletia.jewellerytryon.ai.MultiItemInput
import com.talletia.jewellerytryon.data.OrnamentType
import com.talletia.jewellerytryon.ui.AccessUiState
import com.talletia.jewellerytryon.ui.AppViewModel
import com.talletia.jewellerytryon.ui.GenerateResultLambda
import com.talletia.jewellerytryon.ui.GeneratingScreen
import com.talletia.jewellerytryon.ui.GenerationUiState
import com.talletia.jewellerytryon.ui.ItemResult
import com.talletia.jewellerytryon.ui.JewelleryItem
import com.talletia.jewellerytryon.ui.JewelleryResult
import com.talletia.jewellerytryon.GenerationFixtures.CountingModel
import com.talletia.jewellerytryon.GenerationFixtures.app
import com.talletia.jewellerytryon.GenerationFixtures.gemini
import com.talletia.jewellerytryon.GenerationFixtures.imageOnlyModel
import com.talletia.jewellerytryon.GenerationFixtures.near
import com.talletia.jewellerytryon.GenerationFixtures.signUpShop
import com.talletia.jewellerytryon.GenerationFixtures.solid
import com.talletia.jewellerytryon.GenerationFixtures.useModel
import java.io.ByteArrayOutputStream
import kotlin.math.abs
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Fixtures of the generation tests (GenerationTest, GenerationRulesTest). */
object GenerationFixtures {
    /**
     * appContext cast to Application, the type AppViewModel's constructor takes.
     */
    val app: Application get() = appContext as Application

    /** A [width]×[height] bitmap of one colour: a jewellery piece the stand-in draws onto the photo. */
    fun solid(color: Int, width: Int = 120, height: Int = 120): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** True when [pixel] is [color] within JPEG tolerance. */
    fun near(pixel: Int, color: Int) = listOf(Color::red, Color::green, Color::blue).all { abs(it(pixel) - it(color)) < 40 }

    /** A Firebase stand-in model asked only for images: it never answers a check with MATCH. */
    fun imageOnlyModel(): GenerativeModel =
        Firebase.ai().generativeModel("x", generationConfig { responseModalities = listOf(ResponseModality.IMAGE) })

    /** A model delegate that counts how often the repository calls for its model. */
    class CountingModel(private val model: () -> GenerativeModel) : Lazy<GenerativeModel> {
        // A by-lazy property reads its delegate's value on every access, so this counts each time
        // the repository fetches its model, not just the first.
        var calls = 0
        override val value: GenerativeModel get() { calls++; return model() }
        // value still builds a fresh model from the factory on every read.
        override fun isInitialized() = true
    }

    /** Puts [delegate] in place of the repository's `imageModel` or `textModel`. */
    fun GeminiRepository.useModel(name: String, delegate: Lazy<GenerativeModel>) {
        // Kotlin keeps a delegated property's delegate in a field named after the property with a
        // $delegate suffix. Overwriting that field swaps the model for every later read.
        GeminiRepository::class.java.getDeclaredField("$name\$delegate").apply { isAccessible = true }.set(this, delegate)
    }

    /** The view model's own repository, to swap a model behind generateResultForItem. */
    val AppViewModel.gemini: GeminiRepository
        get() = AppViewModel::class.java.getDeclaredField("repository").apply { isAccessible = true }.get(this) as GeminiRepository

    /** Signs a shop up on the access stand-in and stores its session as the app does; returns the access token. */
    fun signUpShop(): String = runBlocking {
        // Sign-up takes photo bytes, so testBitmap is encoded as a real JPEG at quality 80.
        val jpeg = ByteArrayOutputStream().also { testBitmap().compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
        // If sign-up returns anything but Success, the cast throws and fails the test, for
        // instance when this phone is already taken.
        val session = (AccessRepository().signUp("Sona Jewellers", "9876543210", "sona", "secret1", jpeg, 26.9, 75.8) as AuthResult.Success).session
        // Stores the session the same way the app does, so AppViewModel's later access checks find
        // it.
        AccessGateStore(appContext).setSession(session.accessToken, session.refreshToken)
        session.accessToken
    }
}

/**
 * The colour of each test piece, looked for in results with near().
 */
private val GOLD = Color.rgb(250, 200, 20)

/**
 * NATIVE graphics mode gives real pixel data, so result pictures can be read with getPixel.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GenerationTest {
    // The access server rule is outermost, so the server runs before the compose rule's activity
    // exists and until after it closes.
    @get:Rule(order = 0)
    val access = AccessServerRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    // Id 3 by default, the itemId that the result tests expect back.
    private fun necklace(id: Long = 3) = JewelleryItem(id = id, photoUri = photoUri(solid(GOLD)), ornamentType = OrnamentType.NECKLACE)

    // Count GeneratingScreen's onBlocked and onDone calls; backToHome expects exactly one blocked
    // and no done.
    private var blocked = 0
    private var done = 0

    /** Opens the generating screen, which runs the pending Generate, and waits for [state]. */
    private fun openGeneratingScreen(vm: AppViewModel, state: GenerationUiState) {
        // Setting content starts GeneratingScreen, which runs the pending generation; waitFor then
        // polls generationState until it equals state.
        compose.setContent { GeneratingScreen(vm, onDone = { done++ }, onBlocked = { blocked++ }) }
        waitFor { vm.generationState.value == state }
    }

    private fun backToHome() {
        compose.onNodeWithText(app.getString(R.string.back_to_home)).performClick()
        assertEquals(1 to 0, blocked to done)
    }

    // Adds one piece and makes it a necklace. single() requires the home state to hold exactly
    // that one item.
    private fun AppViewModel.addNecklace() {
        addJewelleryItem(photoUri(solid(GOLD)))
        setItemOrnamentType(homeState.value.jewelleryItems.single().id, OrnamentType.NECKLACE)
    }

    // A newly signed-up shop is expected to be inactive, so generation stops at Blocked and shows
    // the inactive message. Back leaves through onBlocked, and the shop's count stays 0.
    @Test
    fun generateStopsAtTheAccessCheckOnTheBlockedMessage() {
        val token = signUpShop()
        val vm = AppViewModel(app).apply { setCustomerPhoto(photoUri()); addNecklace() }
        openGeneratingScreen(vm, GenerationUiState.Blocked)
        compose.onNodeWithText(app.getString(R.string.access_inactive_message)).assertIsDisplayed()
        backToHome()
        assertEquals(0, runBlocking { AccessRepository().getMyShop(token)!!.count })
    }

    // Without a customer photo, generate() sets InputRequired at once. With a photo but the server
    // stopped, the check cannot run: the screen reaches AccessUnavailable, shows its message and
    // still leaves through onBlocked.
    @Test
    fun generateHaltsWithoutAPhotoAndWhenAccessCannotBeChecked() {
        val vm = AppViewModel(app).apply { addNecklace() }
        vm.generate()
        assertEquals(GenerationUiState.InputRequired, vm.generationState.value)

        signUpShop()
        access.server.stop()
        vm.setCustomerPhoto(photoUri())
        openGeneratingScreen(vm, GenerationUiState.AccessUnavailable)
        compose.onNodeWithText("खाते की जांच नहीं हो सकी", substring = true).assertIsDisplayed()
        backToHome()
    }

    // The lambda is called directly, bypassing the screen. The result is 400 wide and 300 + 84
    // tall, keeps the customer's top-left pixel, shows gold at the centre (200, 150) and raises
    // the shop's count by one.
    @Test
    fun generatedResultIsThePhotoWithThePieceAndTheShopBanner() {
        val token = signUpShop()
        val vm = AppViewModel(app)
        // The access check is allowed to settle on Blocked before the lambda runs, so the count is
        // read after it.
        vm.recheckAccess()
        waitFor { vm.accessState.value == AccessUiState.Blocked }
        val customer = testBitmap()
        val countBefore = runBlocking { AccessRepository().getMyShop(token)!!.count }

        val result = runBlocking { GenerateResultLambda(vm, app, customer, necklace())() }

        assertEquals(3L, result.itemId)
        val picture = (result.result as ItemResult.Success).resultBitmap
        assertEquals(400, picture.width)
        assertEquals(300 + 84, picture.height) // 0.28 × 300 for a branded banner
        assertEquals(customer.getPixel(0, 0), picture.getPixel(0, 0))
        assertTrue(near(picture.getPixel(200, 150), GOLD))
        assertEquals(countBefore + 1, runBlocking { AccessRepository().getMyShop(token)!!.count })
    }

    // A render the checker never approves is tried twice, then reported as NoImageReturned(null).
    // The same happens when the check throws a timeout. Through the view model, this becomes the
    // no_image error for item 3.
    @Test
    fun designThatNeverVerifiesEndsInNoImage() {
        val repository = GeminiRepository()
        val renders = CountingModel(::imageOnlyModel)
        repository.useModel("imageModel", renders)
        repository.useModel("textModel", lazyOf(imageOnlyModel()))
        val outcome = runBlocking { repository.generateComposite(testBitmap(), solid(GOLD), OrnamentType.NECKLACE, "") }
        assertEquals(GenerationOutcome.NoImageReturned(null), outcome)
        assertEquals(2, renders.calls)

        // A check that runs past its timeout rejects the render like any failed check.
        val timedOut = runBlocking { runCatching { withTimeout(1) { awaitCancellation() } }.exceptionOrNull()!! }
        repository.useModel("textModel", CountingModel { throw timedOut })
        val late = runBlocking { repository.generateComposite(testBitmap(), solid(GOLD), OrnamentType.NECKLACE, "") }
        assertEquals(GenerationOutcome.NoImageReturned(null), late)

        val vm = AppViewModel(app)
        vm.gemini.useModel("textModel", lazyOf(imageOnlyModel()))
        val result = runBlocking { vm.generateResultForItem(app, testBitmap(), necklace()) }
        assertEquals(JewelleryResult(3, ItemResult.Error("no_image")), result)
    }

    // Two solid pieces, red then blue, land at one third and two thirds of the width at height
    // 150, and the composite keeps the customer photo's size.
    @Test
    fun setCompositeDrawsEveryPieceOnOnePhoto() {
        val customer = testBitmap()
        val pieces = listOf(Color.RED, Color.BLUE).map {
            MultiItemBitmapInput(solid(it), MultiItemInput(OrnamentType.NECKLACE, null))
        }
        val outcome = runBlocking { GeminiRepository().generateMultiComposite(customer, pieces) }
        val picture = (outcome as GenerationOutcome.Success).value
        assertEquals(customer.width to customer.height, picture.width to picture.height)
        assertEquals(Color.RED, picture.getPixel(400 / 3, 150))
        assertEquals(Color.BLUE, picture.getPixel(400 * 2 / 3, 150))
    }
}
