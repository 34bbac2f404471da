/*
 * Drives the composed HomeScreen through the Compose test rule against a real AppViewModel. It
 * checks both what the screen shows and what homeState, catalogue and preferences hold afterwards.
 * Camera use is answered through Robolectric's activity shadow: answerCamera takes the capture
 * intent the screen started, writes a JPEG to its output uri and returns RESULT_OK. Tracing goes
 * through traceRectangle, which draws a closed loop on the dialog's photo by touch input and
 * confirms it. start must run before any use of vm, since it creates the view model and sets the
 * content.
 */
package com.talletia.jewellerytryon

import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.talletia.jewellerytryon.data.AgeGroupPreset
import com.talletia.jewellerytryon.data.ImageCaptureUtils
import com.talletia.jewellerytryon.data.JewelleryCatalogueStore
import com.talletia.jewellerytryon.data.OrnamentType
import com.talletia.jewellerytryon.data.UiPreferencesRepository
import com.talletia.jewellerytryon.data.loadDefaultModels
import com.talletia.jewellerytryon.ui.AppViewModel
import com.talletia.jewellerytryon.ui.BoundaryTraceResult
import com.talletia.jewellerytryon.ui.HomeScreen
import com.talletia.jewellerytryon.ui.theme.JewelleryTryOnTheme
import kotlin.math.roundToInt
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The home screen as a new shop uses it, composed behind the access check (which the access server
 * always refuses here) with the app's real view model.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp") // tall enough for whole dialogs
class HomeScreenTest {
    /**
     * Supplies the ComponentActivity whose shadow records the camera intents that answerCamera
     * reads.
     */
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val app get() = appContext as Application
    /**
     * Set only by start, so reading it before start throws.
     */
    private lateinit var vm: AppViewModel
    private val items get() = vm.homeState.value.jewelleryItems
    private val takeCustomerPhoto get() = appContext.getString(R.string.take_customer_photo)
    private val addPiece get() = appContext.getString(R.string.add_jewellery_photo)
    /**
     * The Generate button's label, matched as exact text.
     */
    private val generate = "जादू करें ✨ Generate"

    @Before
    fun freshApp() = forgetEarlierTestsApp()

    private fun start() {
        // A new view model each time start runs; the catalogue test calls it after building an
        // earlier one by hand, as a restart would.
        vm = AppViewModel(app)
        compose.setContent { JewelleryTryOnTheme { HomeScreen(vm) {} } }
    }

    private fun node(text: String) = compose.onNodeWithText(text)

    /** Taps a control of the (scrolling) home screen. */
    private fun tap(text: String) = node(text).performScrollTo().performClick()

    /** Waits, running both the main looper (view model work) and the composition, until [condition] holds. */
    private fun until(condition: () -> Boolean) = waitFor(30_000) { compose.waitForIdle(); condition() }

    /**
     * fetchSemanticsNodes returns an empty list instead of failing when nothing matches, so this
     * can be polled.
     */
    private fun awaitText(text: String) = until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Answers the camera the screen started: the photo is written to its output uri, then RESULT_OK. */
    private fun answerCamera(photo: Bitmap = testBitmap()): Uri {
        val shadow = shadowOf(compose.activity)
        // Takes the next started-for-result intent off the shadow's queue; it must be the
        // image-capture action.
        val started = shadow.nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.action)
        @Suppress("DEPRECATION")
        val output = started.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The file is written before the result is delivered, so the screen finds a photo when it
        // reads the uri.
        writeJpeg(output, photo)
        // The result carries no data intent, so the screen has to use the output uri it chose
        // itself.
        shadow.receiveResult(started, Activity.RESULT_OK, null)
        compose.waitForIdle()
        return output
    }

    /**
     * Draws a closed [w]×[h] px rectangle (16 points) with a finger in the middle of the trace
     * dialog's photo, which lies between the [hint] and the Clear button, then taps Done.
     */
    private fun traceRectangle(hint: String, w: Float, h: Float) {
        awaitText(hint)
        // Root coordinates; the photo is taken to lie between the hint's bottom and the Clear
        // button's top.
        val hintBox = node(hint).fetchSemanticsNode().boundsInRoot
        val clearTop = node("Clear").fetchSemanticsNode().boundsInRoot.top
        // Both centre coordinates are rounded to whole pixels, with cy midway between the hint and
        // Clear.
        val cx = hintBox.center.x.roundToInt().toFloat()
        val cy = ((hintBox.bottom + clearTop) / 2).roundToInt().toFloat()
        val corners = listOf(Offset(-w / 2, -h / 2), Offset(w / 2, -h / 2), Offset(w / 2, h / 2), Offset(-w / 2, h / 2))
        // Each side contributes its start and three interior points (k/4 for k from 0 to 3), 16
        // points in all. For w 120, the top side runs at x −60, −30, 0 and 30 from the centre.
        val loop = corners.indices.flatMap { i ->
            val a = corners[i]
            val b = corners[(i + 1) % 4]
            (0 until 4).map { k -> Offset(cx, cy) + a + (b - a) * (k / 4f) }
        }
        // Touch positions are node-local, so subtracting the hint's top-left turns the root-space
        // points into the hint node's coordinates.
        node(hint).performTouchInput {
            down(loop[0] - hintBox.topLeft)
            (loop.drop(1) + loop[0]).forEach { moveTo(it - hintBox.topLeft) }
            up()
        }
        node("Done").assertIsEnabled().performClick()
    }

    @Test
    fun customerPhotoFromTheCameraShowsOnTheCard() {
        // The camera permission is granted beforehand, and answerCamera expects the capture intent
        // to be the next activity started.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        start()
        tap(takeCustomerPhoto)
        compose.onNode(hasText(takeCustomerPhoto) and hasAnyAncestor(isDialog())).performClick() // the source picker
        val photo = answerCamera()

        // The retake label shows once the photo is set.
        awaitText(appContext.getString(R.string.retake_customer_photo))
        assertEquals(photo, vm.homeState.value.customerPhotoUri)
        compose.onNodeWithContentDescription("ग्राहक की फोटो").assertExists()
    }

    @Test
    fun defaultModelFilterShowsOnlyMatchingModelsAndPickingOneSetsThePhoto() {
        // The same model list the screen loads, so labels and ids agree.
        val models = runBlocking { loadDefaultModels(appContext) }
        // Every model not named must be absent, so extra models fail the check too.
        fun assertShown(vararg ids: String) = models.forEach {
            if (it.id in ids) node(it.label).assertExists() else node(it.label).assertDoesNotExist()
        }
        start()
        tap(takeCustomerPhoto)
        node("🧍  मॉडल की फोटो चुनें").performClick()
        awaitText(models.first().label)

        // With 40s only model_4 and model_6 pass; साँवला then narrows this to model_6.
        node("40s").performClick()
        assertShown("model_4", "model_6")
        node("साँवला").performClick()
        assertShown("model_6")
        node("50s").performClick() // one choice per filter: 50s replaces 40s, and no 50s model is dusky
        assertShown()
        node("इस फ़िल्टर से कोई मॉडल नहीं मिला — कोई और विकल्प चुनें").assertExists()
        node("40s").performClick()
        assertShown("model_6")

        node(models.single { it.id == "model_6" }.label).performClick()
        awaitText(appContext.getString(R.string.retake_customer_photo))
        // Picking a default model sets its asset uri as the customer photo.
        assertEquals(Uri.parse("file:///android_asset/default-models/model_6.png"), vm.homeState.value.customerPhotoUri)
    }

    @Test
    fun piecesByCameraAndCatalogueEnableGenerateOnlyWhenCompleteAndASixthIsRefused() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        start()
        // Setting the customer photo directly leaves the pieces as the only thing that decides
        // canGenerate.
        vm.setCustomerPhoto(photoUri())

        // First piece by camera (the catalogue is still empty, so the add button offers the camera).
        tap(addPiece)
        node(appContext.getString(R.string.take_jewellery_photo)).performClick()
        val piece = answerCamera()
        // Waits for the view model to add the piece from the camera result.
        until { items.size == 1 }
        assertEquals(piece, items[0].photoUri)
        // Disabled, because the piece has no type yet.
        node(generate).performScrollTo().assertIsNotEnabled()

        val choker = OrnamentType.CHOKE_SET.hindiLabel
        // Choosing a type also saves the piece to the catalogue, which is awaited before Generate
        // is checked.
        tap(appContext.getString(R.string.select_ornament_type))
        node(choker).performClick()
        until { vm.catalogue.value.isNotEmpty() }
        node(generate).performScrollTo().assertIsEnabled()

        // Second piece from the catalogue picker, which now lists the first one with its type.
        tap(addPiece)
        // The catalogue entry is picked by its type label among the clickable nodes inside the
        // dialog.
        compose.onNode(hasText(choker) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        until { items.size == 2 }
        assertEquals(OrnamentType.CHOKE_SET, items[1].ornamentType)

        // OTHER leaves the piece incomplete until its name is typed.
        compose.onAllNodesWithText(choker)[1].performScrollTo().performClick()
        node(OrnamentType.OTHER.hindiLabel).performScrollTo().performClick()
        node(generate).performScrollTo().assertIsNotEnabled()
        // Typing the name completes the OTHER piece and enables Generate again.
        node(appContext.getString(R.string.other_ornament_type_placeholder)).performScrollTo().performTextInput("कमरबंद")
        node(generate).performScrollTo().assertIsEnabled()
        assertEquals("कमरबंद", items[1].customOrnamentText)

        // Five at most: the add button gives way to the limit text and a sixth piece is refused.
        repeat(3) { vm.addFromCatalogue(vm.catalogue.value.first()) }
        // performScrollTo fails if the limit text is absent, so it also checks that the text
        // exists.
        node(appContext.getString(R.string.max_jewellery_reached, 5)).performScrollTo()
        node(addPiece).assertDoesNotExist()
        // An add made straight through the view model is refused as well.
        vm.addJewelleryItem(photoUri())
        assertEquals(5, items.size)
    }

    @Test
    fun typedPieceStaysInTheCatalogueAfterARestartUntilRemoved() {
        // An earlier session: a view model with no screen saves one typed piece.
        val before = AppViewModel(app)
        before.addJewelleryItem(photoUri())
        before.setItemOrnamentType(before.homeState.value.jewelleryItems[0].id, OrnamentType.RING)
        // Saving is asynchronous, so the test waits until the catalogue holds the piece.
        waitFor(30_000) { before.catalogue.value.isNotEmpty() }
        val saved = before.catalogue.value.single()
        assertEquals(OrnamentType.RING, saved.ornamentType)
        // The item records the catalogue id it was saved under.
        assertEquals(saved.id, before.homeState.value.jewelleryItems[0].catalogueId)

        // Restart: a new view model and screen read the catalogue back from storage.
        start()
        vm.setCustomerPhoto(photoUri())
        // The new view model must load exactly the saved entry from storage.
        until { vm.catalogue.value.map { it.id } == listOf(saved.id) }
        tap(addPiece)
        compose.onNode(hasText(OrnamentType.RING.hindiLabel) and hasAnyAncestor(isDialog())).assertExists()
        // Removing the entry from the picker deletes it both from the view model and from storage,
        // as checked below.
        compose.onNodeWithContentDescription("Remove from catalogue").performClick()

        until { vm.catalogue.value.isEmpty() }
        node(OrnamentType.RING.hindiLabel).assertDoesNotExist()
        assertEquals(0, runBlocking { JewelleryCatalogueStore.list(appContext) }.size)
    }

    @Test
    fun tracedBoundaryReplacesThePhotoWithTheCropAndRevertRestoresIt() {
        start()
        vm.setCustomerPhoto(photoUri())
        val original = photoUri(testBitmap(200, 150)) // small enough to be shown at 1:1
        vm.addJewelleryItem(original)

        tap("✂ आभूषण घेरें")
        traceRectangle("घेरे के बाहर की फोटो (जैसे कैटलॉग के अन्य आभूषण) अनदेखा कर दी जाएगी", 120f, 90f)
        // Waits for the trace to be applied.
        until { items[0].boundaryTraced }
        val traced = items[0]
        // The photo is shown 1:1, so the traced box equals the drawn 120×90 px.
        assertEquals(120f, traced.traceBboxWidthPx!!, 0.01f)
        assertEquals(90f, traced.traceBboxHeightPx!!, 0.01f)
        assertEquals(original, traced.originalPhotoUri)
        val crop = ImageCaptureUtils.loadBitmap(appContext, traced.photoUri)
        // 4 % of padding per side adds 8 %: 120×1.08 is 129.6 and 90×1.08 is 97.2, so either
        // rounding is accepted.
        assertTrue("crop ${crop.width}×${crop.height}", crop.width in 129..130 && crop.height in 97..98)
        assertEquals(Color.WHITE, crop.getPixel(0, 0)) // the padding lies outside the loop
        assertTrue(Color.red(crop.getPixel(crop.width / 2, crop.height / 2)) < 120) // the piece inside it

        // Revert restores the original photo, clears the trace and brings the trace button back.
        tap("↺ मूल फोटो")
        assertEquals(original, items[0].photoUri)
        assertEquals(false, items[0].boundaryTraced)
        assertNull(items[0].traceBboxWidthPx)
        node("✂ आभूषण घेरें").assertExists()
    }

    @Test
    fun coinPickAndCoinTraceGiveThePieceItsRealSize() {
        start()
        vm.setCustomerPhoto(photoUri())
        val photo = photoUri(testBitmap(200, 150))
        vm.addJewelleryItem(photo)
        vm.applyBoundaryPhoto(items[0].id, BoundaryTraceResult(photo, 200f, 80f)) // the piece: 200×80 px

        tap("🪙 सिक्के से साइज़")
        node("₹5").performClick() // 25 mm
        // A 100×100 px coin at 25 mm gives 0.25 mm/px, so 200×80 px becomes 50×20 mm.
        traceRectangle("सिक्के के असली नाप से आभूषण का असली साइज़ निकाला जाएगा", 100f, 100f)

        until { items[0].realWidthMm != null }
        assertEquals(50f, items[0].realWidthMm!!, 0.01f)
        assertEquals(20f, items[0].realHeightMm!!, 0.01f)
        // performScrollTo fails unless the size label exists.
        node("📏 50 × 20 mm").performScrollTo()
    }

    @Test
    fun displayDialogChangesPresetAndFontScaleWhichPersist() {
        start()
        tap("Display")
        // Choosing the 70+ preset sets the font scale to 135 %, which the slider label shows.
        node(AgeGroupPreset.SENIOR_70_PLUS.labelHindi).performClick()
        node("बारीक आकार समायोजन (Font Size: 135%):").assertExists()
        // One step of + raises it to 1.45, as read back below.
        node("+").performClick()
        node("पूर्ण (DONE)").performClick()
        node("दृश्य एवं फॉन्ट सेटिंग").assertDoesNotExist()

        // A separately constructed repository reads the stored values back.
        val reread = UiPreferencesRepository(appContext).uiPreferences.value
        assertEquals(AgeGroupPreset.SENIOR_70_PLUS, reread.preset)
        assertEquals(1.45f, reread.fontScale, 0.001f)
        // The view model's preferences match what was stored.
        assertEquals(reread, vm.uiPreferences.value)
    }
}

/**
 * Robolectric gives each test a new app with new directories, but process-wide caches would keep
 * pointing into an earlier test's: FileProvider's roots and the preferences singleton.
 */
internal fun forgetEarlierTestsApp() {
    forgetFileProviderRoots()
    // The static instance field is set to null by reflection, so a later lookup cannot reach the
    // earlier test's repository.
    UiPreferencesRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}
