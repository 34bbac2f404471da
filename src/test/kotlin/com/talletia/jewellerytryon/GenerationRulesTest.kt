/*
 * Tests generation rules without an access server rule: the daily quota check, error-code
 * messages, how a failed render is reported, what PromptBuilder writes about size,
 * TaglineOverlay's banner height, and SingleFlightOperation's one-job-at-a-time launch. Models are
 * swapped in through GenerationFixtures' reflection helpers. SingleFlightOperation runs on a
 * StandardTestDispatcher, so launched work moves only when scheduler.runCurrent() is called.
 */
package com.talletia.jewellerytryon

import androidx.compose.ui.test.junit4.createComposeRule
import com.google.firebase.Firebase
import com.google.firebase.ai.ai
import com.google.firebase.ai.type.ResponseModality
import com.google.firebase.ai.type.generationConfig
import com.talletia.jewellerytryon.GenerationFixtures.CountingModel
import com.talletia.jewellerytryon.GenerationFixtures.app
import com.talletia.jewellerytryon.GenerationFixtures.gemini
import com.talletia.jewellerytryon.GenerationFixtures.imageOnlyModel
import com.talletia.jewellerytryon.GenerationFixtures.solid
import com.talletia.jewellerytryon.GenerationFixtures.useModel
import com.talletia.jewellerytryon.ai.PromptBuilder
import com.talletia.jewellerytryon.ai.ScaleCalibration
import com.talletia.jewellerytryon.compositing.TaglineOverlay
import com.talletia.jewellerytryon.data.JewelleryDimensionalBenchmark
import com.talletia.jewellerytryon.data.OrnamentType
import com.talletia.jewellerytryon.ui.AppViewModel
import com.talletia.jewellerytryon.ui.ItemResult
import com.talletia.jewellerytryon.ui.JewelleryItem
import com.talletia.jewellerytryon.ui.SingleFlightOperation
import com.talletia.jewellerytryon.ui.errorMessageFor
import com.talletia.jewellerytryon.ui.fitsDailyQuota
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * NATIVE graphics mode gives real Bitmap pixels, which the banner test measures.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GenerationRulesTest {
    /**
     * createComposeRule hosts its own activity, so the composable errorMessageFor can be called to
     * get its strings.
     */
    @get:Rule
    val compose = createComposeRule()

    /**
     * A request fits only when requested is positive, used and limit are not negative, and used +
     * requested stays within limit: 7 + 3 = 10 fits a limit of 10, but 7 + 4 = 11 does not. The
     * Int.MAX_VALUE cases show the sum does not wrap: MAX − 1 plus 1 fits, while MAX plus MAX is
     * refused.
     */
    @Test
    fun dailyQuotaFitsOnlyWithinTheLimit() {
        assertTrue(fitsDailyQuota(used = 7, limit = 10, requested = 3))
        assertFalse(fitsDailyQuota(used = 7, limit = 10, requested = 4))
        assertFalse(fitsDailyQuota(used = 10, limit = 10, requested = 1))
        assertTrue(fitsDailyQuota(used = Int.MAX_VALUE - 1, limit = Int.MAX_VALUE, requested = 1))
        assertFalse(fitsDailyQuota(used = Int.MAX_VALUE, limit = Int.MAX_VALUE, requested = Int.MAX_VALUE))
        assertFalse(fitsDailyQuota(used = -5, limit = 10, requested = 1))
        assertFalse(fitsDailyQuota(used = 0, limit = -1, requested = 1))
        assertFalse(fitsDailyQuota(used = 0, limit = 10, requested = 0))
        assertFalse(fitsDailyQuota(used = 0, limit = 10, requested = -1))
    }

    /**
     * Known codes map to their string resources and daily_limit to a fixed Hindi line. Any other
     * text, such as "Bad request", maps to the generic sign-in error.
     */
    @Test
    fun errorCodesShowTheirMessages() {
        val codes = listOf("no_image", "no_internet", "access_inactive", "daily_limit", "Bad request")
        var shown = emptyList<String>()
        // errorMessageFor reads resources inside composition, so it is called from setContent and
        // its results are captured in shown.
        compose.setContent { shown = codes.map { errorMessageFor(it) } }
        compose.waitForIdle()
        val expected = listOf(R.string.error_no_image, R.string.error_no_internet, R.string.access_inactive_message)
            .map { app.getString(it) } + "आज की फोटो सीमा पूरी हो गई — कल फिर कोशिश करें" + app.getString(R.string.sign_in_generic_error)
        assertEquals(expected, shown)
    }

    /** Each failed render becomes its error code after one model call: only a mismatch is retried. */
    @Test
    fun failedRendersAreNotRetriedAndBecomeErrorCodes() {
        // A model set to reply with text only, so its answer carries no image.
        val textOnly = { Firebase.ai().generativeModel("x", generationConfig { responseModalities = listOf(ResponseModality.TEXT) }) }
        // Each model is paired with its expected code: no image gives no_image, an IOException
        // gives no_internet, an exception's message is passed through as the code, and an
        // exception without a message gives unknown_error.
        val cases = listOf(
            CountingModel(textOnly) to "no_image",
            CountingModel { throw IOException("offline") } to "no_internet",
            CountingModel { throw IllegalStateException("quota exceeded") } to "quota exceeded",
            CountingModel { throw IllegalStateException() } to "unknown_error",
        )
        val item = JewelleryItem(id = 4, photoUri = photoUri(), ornamentType = OrnamentType.RING)
        for ((model, code) in cases) {
            // A new view model per case, so its repository keeps no swapped model or count from
            // the last case.
            val vm = AppViewModel(app)
            val checks = CountingModel(::imageOnlyModel)
            // imageModel renders and textModel checks. Counting both shows that a failed render
            // never reaches a check.
            vm.gemini.useModel("imageModel", model)
            vm.gemini.useModel("textModel", checks)
            val result = runBlocking { vm.generateResultForItem(app, testBitmap(), item) }
            assertEquals(code, ItemResult.Error(code), result.result)
            // Exactly one render call and no check call per case.
            assertEquals(code, 1 to 0, model.calls to checks.calls)
        }
    }

    @Test
    fun promptGivesPixelSizesOnlyForFaceAdjacentPiecesWithCalibration() {
        // At 0.25 mm per pixel, a 30 × 18 mm piece is 30 / 0.25 = 120 by 18 / 0.25 = 72 pixels,
        // the size a necklace prompt must state. A ring gets no mm-per-pixel text, and neither
        // does a necklace without calibration.
        val calibration = ScaleCalibration(mmPerPixel = 0.25f, realWidthMm = 30f, realHeightMm = 18f)
        assertTrue(PromptBuilder.imageCompositingPrompt(OrnamentType.NECKLACE, null, calibration).contains("120×72 pixels"))
        assertFalse(PromptBuilder.imageCompositingPrompt(OrnamentType.RING, null, calibration).contains("mm per pixel"))
        assertFalse(PromptBuilder.imageCompositingPrompt(OrnamentType.NECKLACE, null, null).contains("mm per pixel"))
    }

    @Test
    fun promptAsksForTheShopsSizeAdjustment() {
        // A 0 percent adjustment adds no size section; a negative percent asks for that much
        // smaller and a positive one for that much larger.
        fun prompt(percent: Int) = PromptBuilder.imageCompositingPrompt(OrnamentType.NECKLACE, null, sizeAdjustmentPercent = percent)
        assertFalse(prompt(0).contains("SIZE ADJUSTMENT"))
        assertTrue(prompt(-15).contains("exactly 15% SMALLER"))
        assertTrue(prompt(20).contains("exactly 20% LARGER"))
    }

    /**
     * Necklace weight picks the arc range: no weight and 20 g give 135–150 mm, 20.5 g and 45 g
     * give 140–160 mm, and 45.5 g gives 160–185 mm. A 30 g prompt names both the tier width and
     * the weight to one decimal place; with no weight, grams are never mentioned.
     */
    @Test
    fun weightPicksTheSizeTier() {
        fun arc(grams: Float?) = JewelleryDimensionalBenchmark.lookup(OrnamentType.NECKLACE, grams).arcLengthRangeMm
        assertEquals(listOf("135mm–150mm arc", "135mm–150mm arc", "140mm–160mm arc", "140mm–160mm arc", "160mm–185mm arc"),
            listOf(null, 20f, 20.5f, 45f, 45.5f).map(::arc))
        val prompt = PromptBuilder.imageCompositingPrompt(OrnamentType.NECKLACE, null, weightGrams = 30f)
        assertTrue(prompt.contains("width ~140mm–160mm arc") && prompt.contains("~30.0 grams"))
        assertFalse(PromptBuilder.imageCompositingPrompt(OrnamentType.NECKLACE, null).contains("grams"))
    }

    /**
     * A 100 × 1000 photo gains a 180 px banner when shop name and phone are both blank, and 280 px
     * when either is set. Whitespace-only values count as blank.
     */
    @Test
    fun bannerIsTallerWhenTheShopIsKnown() {
        val photo = solid(0xFF808080.toInt(), width = 100, height = 1000)
        fun height(name: String, phone: String) = TaglineOverlay.apply(app, photo, "सुंदर", name, phone).height
        assertEquals(1280, height("Sona Jewellers", ""))
        assertEquals(1280, height("", "9876543210"))
        assertEquals(1180, height("", ""))
        assertEquals(1180, height("  ", " \t"))
    }

    /**
     * JUnit builds a new test instance per method, so each test gets its own scheduler and
     * operation.
     */
    private val scheduler = TestCoroutineScheduler()
    private val operation = SingleFlightOperation(CoroutineScope(StandardTestDispatcher(scheduler)))

    /**
     * The first launch returns true and suspends on gate. A second launch while it waits returns
     * false, and its block never runs. After the first ends (finished, not abort), a new launch is
     * accepted, and its error reaches abort along with its message.
     */
    @Test
    fun singleFlightRejectsALaunchWhileOneRuns() {
        val gate = CompletableDeferred<Unit>()
        var calls = ""
        assertTrue(operation.launch({ calls += "abort " }, { calls += "finished " }) { gate.await(); calls += "first " })
        scheduler.runCurrent()
        assertFalse(operation.launch({ calls += "abort " }) { calls += "second " })
        gate.complete(Unit)
        scheduler.runCurrent()
        assertTrue(operation.launch({ calls += "abort:${it.message} " }) { error("boom") })
        scheduler.runCurrent()
        assertEquals("first finished abort:boom ", calls)
    }

    /**
     * cancel() stops the running job. The block sees the cancellation, but neither abort nor
     * finished is called, and the operation takes the next launch straight away.
     */
    @Test
    fun cancelStopsTheJobWithoutCallbacks() {
        val gate = CompletableDeferred<Unit>()
        var calls = ""
        operation.launch({ calls += "abort " }, { calls += "finished " }) {
            try { gate.await(); calls += "ran " } catch (e: Exception) { calls += "cancelled "; throw e }
        }
        scheduler.runCurrent()
        operation.cancel()
        gate.complete(Unit)
        scheduler.runCurrent()
        assertEquals("cancelled ", calls)
        assertTrue(operation.launch({}) { calls += "next" })
        scheduler.runCurrent()
        assertEquals("cancelled next", calls)
    }
}
