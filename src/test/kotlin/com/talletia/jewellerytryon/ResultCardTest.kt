/*
 * Renders ResultCardContent on its own, with callbacks that count retries and saves. It checks
 * saving a JPEG to MediaStore, sharing through a chooser with the tagline, showing the size
 * adjustment, and showing errors with a retry. showCard takes MutableState values, so a test can
 * change the result or percent after composing and see the card recompose. Saves are reported from
 * an IO thread, so the save count is atomic and awaited with waitUntil. Only the share test resets
 * the FileProvider roots, since only it builds a FileProvider uri.
 */
package com.talletia.jewellerytryon

import android.app.Application
import android.content.ContentUris
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.talletia.jewellerytryon.compositing.TaglineOverlay
import com.talletia.jewellerytryon.ui.ItemResult
import com.talletia.jewellerytryon.ui.JewelleryResult
import com.talletia.jewellerytryon.ui.ResultCardContent
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ResultCardTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val app get() = appContext as Application
    /**
     * The share test expects this same text as the send intent's EXTRA_TEXT.
     */
    private val tagline = "गरिमा और शालीनता, एक साथ"
    /**
     * Built lazily inside a test from testBitmap passed through TaglineOverlay.apply; saved and
     * shared images are compared with its size.
     */
    private val success by lazy { ItemResult.Success(TaglineOverlay.apply(app, testBitmap(), tagline), tagline) }
    /**
     * Counts onRetry calls from the retry button.
     */
    private var retried = 0
    private val saved = AtomicInteger() // the card reports the save from an IO thread here

    /** Shows the card for [result] with the size adjustment [percent]. */
    private fun showCard(result: MutableState<JewelleryResult>, percent: MutableState<Int> = mutableIntStateOf(0)) {
        compose.setContent {
            // A launcher registered in composition; its result callback does nothing.
            val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
            ResultCardContent(
                result = result.value,
                isSaved = false,
                onRetry = { retried++ },
                showSizeTuningDialog = remember { mutableStateOf(false) },
                currentAdjustmentPercent = percent.value,
                scope = rememberCoroutineScope(),
                context = LocalContext.current,
                onSaved = { saved.incrementAndGet() },
                storagePermissionLauncher = launcher,
                whatsAppPackage = null,
                saving = remember { mutableStateOf(false) },
                pendingSaveAction = remember { mutableStateOf(null) },
            ).Content()
        }
    }

    private fun text(id: Int) = compose.activity.getString(id)

    @Test
    fun saveWritesTheJpegToTheGallery() {
        showCard(mutableStateOf(JewelleryResult(7, success)))

        compose.onNodeWithText(text(R.string.save)).performClick()
        // Waits up to 5 s for the IO thread to report the save.
        compose.waitUntil(5_000) { saved.get() == 1 }

        // IS_PENDING is read so the test can check the row is finished and not still being
        // written.
        val columns = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.IS_PENDING)
        val row = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            // The display name is tryon_, the result id 7, an underscore, digits, then .jpg.
            assertTrue(it.getString(1), it.getString(1).matches(Regex("tryon_7_\\d+\\.jpg")))
            assertEquals("image/jpeg" to 0, it.getString(2) to it.getInt(3))
            // The row's content uri is built from its _ID so the image can be read back.
            ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it.getLong(0))
        }
        val decoded = app.contentResolver.openInputStream(row)!!.use(BitmapFactory::decodeStream)
        // The stored JPEG decodes to the result bitmap's size.
        assertEquals(success.resultBitmap.width to success.resultBitmap.height, decoded.width to decoded.height)
    }

    @Test
    fun shareSendsTheImageWithItsTagline() {
        // This class has no @Before reset, so the cached roots are cleared here before sharing
        // builds a content uri.
        forgetFileProviderRoots()
        showCard(mutableStateOf(JewelleryResult(7, success)))
        compose.onNodeWithText(text(R.string.share), substring = true).performClick()
        // Waits until sharing has started an activity on the application.
        compose.waitUntil(5_000) { shadowOf(app).peekNextStartedActivity() != null }

        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual send intent as its EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(tagline, send.getStringExtra(Intent.EXTRA_TEXT))
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The id 7 appears in the file name, served from cache/images through the app's
        // fileprovider authority.
        assertEquals("content://${app.packageName}.fileprovider/cache/images/tryon_share_7.jpg", stream.toString())
        // The shared file is read directly from the cache directory.
        val shared = File(app.cacheDir, "images/tryon_share_7.jpg").inputStream().use(BitmapFactory::decodeStream)
        assertEquals(success.resultBitmap.width to success.resultBitmap.height, shared.width to shared.height)
    }

    @Test
    fun fineTuneButtonShowsTheSizeAdjustment() {
        val percent = mutableIntStateOf(5)
        showCard(mutableStateOf(JewelleryResult(7, success)), percent)
        // A positive percent shows with a plus sign, as [+5%].
        compose.onNodeWithText("[+5%]", substring = true).assertIsDisplayed()
        // Changing the state recomposes the card, and a negative percent shows its minus sign.
        percent.intValue = -3
        compose.onNodeWithText("[-3%]", substring = true).assertIsDisplayed()
    }

    @Test
    fun errorShowsItsMessageAndRetries() {
        val result = mutableStateOf(JewelleryResult(7, ItemResult.Error("no_internet")))
        showCard(result)
        // The code no_internet maps to its own string.
        compose.onNodeWithText(text(R.string.error_no_internet)).assertIsDisplayed()
        compose.onNodeWithText(text(R.string.try_again)).performClick()
        // One tap calls onRetry once.
        assertEquals(1, retried)

        // An unrecognised message shows the generic error text along with the raw message.
        result.value = JewelleryResult(7, ItemResult.Error("quota exceeded"))
        compose.onNodeWithText(text(R.string.sign_in_generic_error)).assertIsDisplayed()
        compose.onNodeWithText("quota exceeded").assertIsDisplayed()
    }
}
