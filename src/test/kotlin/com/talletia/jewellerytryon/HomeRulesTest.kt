/*
 * Exercises the home-screen rules of AppViewModel, HomeUiState, JewelleryItem, applyBoundaryMask
 * and JewelleryCatalogueStore directly, without composing any UI. Robolectric runs with native
 * graphics, so real bitmaps can be drawn, cropped and read pixel by pixel. Each test begins with
 * freshApp clearing process-wide caches. The lazily built view model is created only after that,
 * on the test's first use of vm or items.
 */
package com.talletia.jewellerytryon

import android.app.Application
import android.graphics.Color
import android.graphics.PointF
import android.net.Uri
import com.talletia.jewellerytryon.data.CatalogueEntry
import com.talletia.jewellerytryon.data.JewelleryCatalogueStore
import com.talletia.jewellerytryon.data.OrnamentType
import com.talletia.jewellerytryon.ui.AppViewModel
import com.talletia.jewellerytryon.ui.BoundaryTraceResult
import com.talletia.jewellerytryon.ui.HomeUiState
import com.talletia.jewellerytryon.ui.JewelleryItem
import com.talletia.jewellerytryon.ui.applyBoundaryMask
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The home screen's rules: piece cap and carry-over, completeness, coin size, crop box, catalogue reads. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeRulesTest {
    /**
     * Lazy, so the view model is constructed on first use inside a test body, which runs after
     * freshApp has reset the cached singletons.
     */
    private val vm by lazy { AppViewModel(appContext as Application) }
    /**
     * A getter, not a snapshot: each read returns the current list from homeState, so an assertion
     * made after a call sees that call's effect.
     */
    private val items get() = vm.homeState.value.jewelleryItems
    private val uri = Uri.parse("content://com.talletia.jewellerytryon.fileprovider/cache/piece.jpg")

    @Before
    fun freshApp() = forgetEarlierTestsApp()

    @Test
    fun atMostFivePiecesAndANewPieceTakesTheLastType() {
        // A camera piece with no earlier piece to copy from starts untyped.
        vm.addJewelleryItem(uri)
        assertNull(items[0].ornamentType)
        // A catalogue piece keeps the saved entry's type and text, and the next camera piece
        // copies from it.
        vm.addFromCatalogue(CatalogueEntry(7, uri, OrnamentType.OTHER, "कमरबंद", 0))
        vm.addJewelleryItem(uri) // after OTHER: the type and its text
        assertEquals(OrnamentType.OTHER to "कमरबंद", items[2].ornamentType to items[2].customOrnamentText)
        vm.addFromCatalogue(CatalogueEntry(8, uri, OrnamentType.RING, "पुराना", 0))
        vm.addJewelleryItem(uri) // after a named type: the type only
        // The RING entry's text is not carried over; only OTHER passes on its name along with the
        // type.
        assertEquals(OrnamentType.RING to "", items[4].ornamentType to items[4].customOrnamentText)

        // Five pieces are listed now, so both a sixth camera piece and a sixth catalogue piece are
        // refused.
        vm.addJewelleryItem(uri)
        vm.addFromCatalogue(CatalogueEntry(9, uri, OrnamentType.RING, "", 0))
        assertEquals(5, items.size)
        // Removing one frees a slot, so the next add goes through and the count returns to five.
        vm.removeJewelleryItem(items[0].id)
        vm.addJewelleryItem(uri)
        assertEquals(5, items.size)
        // Ids stay unique after a removal and re-add, so the new piece shares no id with a piece
        // still listed.
        assertEquals(5, items.map { it.id }.distinct().size)
    }

    @Test
    fun piecesAreCompleteWithATypeAndOtherAlsoNeedsItsName() {
        // Every piece has id 1 and the same photo, so completeness depends only on type and text.
        fun piece(type: OrnamentType?, text: String = "") = JewelleryItem(1, uri, ornamentType = type, customOrnamentText = text)
        assertFalse(piece(null).isComplete)
        assertTrue(piece(OrnamentType.RING).isComplete)
        // Text made only of spaces counts as no name.
        assertFalse(piece(OrnamentType.OTHER, "   ").isComplete)
        assertTrue(piece(OrnamentType.OTHER, "कमरबंद").isComplete)

        val ready = listOf(piece(OrnamentType.RING), piece(OrnamentType.OTHER, "कमरबंद"))
        // canGenerate needs a customer photo, at least one piece and every piece complete; each
        // false case below breaks one of these.
        assertTrue(HomeUiState(uri, ready).canGenerate)
        assertFalse(HomeUiState(null, ready).canGenerate)
        assertFalse(HomeUiState(uri, emptyList()).canGenerate)
        assertFalse(HomeUiState(uri, ready + piece(OrnamentType.OTHER)).canGenerate)
    }

    @Test
    fun coinGivesTraceTimesMillimetresPerPixelAndBadInputsChangeNothing() {
        vm.addJewelleryItem(uri)
        val id = items[0].id
        fun size() = items[0].realWidthMm to items[0].realHeightMm

        vm.applyCoinCalibration(id, 25f, 100f, 100f) // no piece trace yet
        assertEquals(null to null, size())
        vm.applyBoundaryPhoto(id, BoundaryTraceResult(uri, 200f, 80f))
        vm.applyCoinCalibration(id, 25f, 120f, 80f) // an oval coin counts as its mean, 100 px: 0.25 mm/px
        // 25 mm over 100 px is 0.25 mm/px, so the traced 200×80 px becomes 50×20 mm.
        assertEquals(50f to 20f, size())

        // Zero, negative, NaN and infinite coin sizes or diameters are each ignored, leaving the
        // 50×20 mm size in place.
        for (bad in listOf(0f, -1f, Float.NaN, Float.POSITIVE_INFINITY)) {
            vm.applyCoinCalibration(id, bad, 100f, 100f)
            vm.applyCoinCalibration(id, 10f, bad, 100f)
            vm.applyCoinCalibration(id, 10f, 100f, bad)
        }
        vm.applyCoinCalibration(id, Float.MAX_VALUE, 1e-3f, 1e-3f) // size overflows to infinity
        vm.applyCoinCalibration(id, Float.MIN_VALUE, 1e6f, 1e6f) // size rounds to zero
        assertEquals(50f to 20f, size())

        for (bad in listOf(0f, -1f, Float.NaN, Float.POSITIVE_INFINITY)) {
            vm.applyBoundaryPhoto(id, BoundaryTraceResult(uri, bad, 80f)) // a new trace drops the old size
            // The bad trace cleared the size, and calibration cannot scale it, so the size stays
            // null.
            vm.applyCoinCalibration(id, 25f, 100f, 100f)
            assertEquals(null to null, size())
        }
        vm.applyBoundaryPhoto(id, BoundaryTraceResult(uri, 40f, 40f))
        vm.applyCoinCalibration(id, 25f, 100f, 100f)
        // 40 px × 25 mm / 100 px gives 10 mm on each side.
        assertEquals(10f to 10f, size())
        vm.revertBoundaryPhoto(id) // no trace, no size
        vm.applyCoinCalibration(id, 25f, 100f, 100f)
        assertEquals(null to null, size())
    }

    @Test
    fun boundaryCropIsTheTracedBoxPlusPaddingClampedToThePhoto() {
        val photo = testBitmap(1000, 500)
        fun box(l: Float, t: Float, r: Float, b: Float) = listOf(PointF(l, t), PointF(r, t), PointF(r, b), PointF(l, b))
        // Collects box width, box height, crop width and crop height, so each edge case fits in
        // one assertion.
        fun summary(points: List<PointF>) = applyBoundaryMask(photo, points).run {
            listOf(bboxWidthPx, bboxHeightPx, bitmap.width.toFloat(), bitmap.height.toFloat())
        }

        // 400×200 box with 4 % padding per side: a 432×216 crop from (84, 92).
        val inside = applyBoundaryMask(photo, box(100f, 100f, 500f, 300f))
        assertEquals(listOf(400f, 200f, 432f, 216f), listOf(inside.bboxWidthPx, inside.bboxHeightPx, inside.bitmap.width.toFloat(), inside.bitmap.height.toFloat()))
        assertEquals(Color.WHITE, inside.bitmap.getPixel(0, 0)) // outside the loop
        assertEquals(photo.getPixel(300, 200), inside.bitmap.getPixel(300 - 84, 200 - 92)) // inside it

        // The box is clamped to 0..1000 × 0..300 before padding. 4 % of 300 is 12, so the crop
        // reaches 312 at the bottom and is cut off at the top and sides.
        assertEquals(listOf(1000f, 300f, 1000f, 312f), summary(box(-50f, -20f, 1100f, 300f))) // past the edges
        // 4 px of padding fits above and to the left, but the photo ends at the box's right and
        // bottom edges, leaving 104×104.
        assertEquals(listOf(100f, 100f, 104f, 104f), summary(box(900f, 400f, 1000f, 500f))) // in the far corner
        // A single point gives a zero-size box and still yields a 1×1 crop.
        assertEquals(listOf(0f, 0f, 1f, 1f), summary(listOf(PointF(1000f, 500f)))) // a single point
    }

    @Test
    fun catalogueReadsFailSoft() = runBlocking {
        val dir = File(appContext.filesDir, "catalogue").apply { mkdirs() }
        val index = File(dir, "index.json")
        // A corrupt index makes list return an empty list rather than throw.
        index.writeText("[{ not json")
        assertEquals(emptyList<CatalogueEntry>(), JewelleryCatalogueStore.list(appContext))

        // save returns a non-null id here. It also leaves the index as a valid array, since the
        // index parses two lines below.
        val id = JewelleryCatalogueStore.save(appContext, photoUri(), OrnamentType.RING, "")!!
        // An entry whose photo file was never written.
        val missing = JSONObject().put("id", 1).put("file", File(dir, "piece_1.jpg").absolutePath)
            .put("ornamentType", "RING").put("customOrnamentText", "").put("savedAt", id + 1)
        index.writeText(JSONArray(index.readText()).put(missing).toString())
        // list returns only the saved piece and skips the entry with no file.
        assertEquals(listOf(id), JewelleryCatalogueStore.list(appContext).map { it.id })
        assertEquals(2, JSONArray(index.readText()).length()) // skipped, not dropped
    }
}
