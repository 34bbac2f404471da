package com.talletia.jewellerytryon

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.talletia.jewellerytryon.access.ACCESS_URL_PROPERTY
import com.talletia.jewellerytryon.access.AccessGateStore
import com.talletia.jewellerytryon.data.ImageCaptureUtils
import com.talletia.jewellerytryon.stubs.AccessStubServer
import java.util.function.LongSupplier
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

val appContext: Context get() = ApplicationProvider.getApplicationContext()

/** A clock the tests move by hand, for token expiry. */
class FakeClock(var now: Long = System.currentTimeMillis()) : LongSupplier {
    override fun getAsLong() = now
}

/**
 * Starts the access stand-in on loopback, points the app at it and clears the stored session,
 * which the app's DataStore keeps in memory across tests of one run.
 */
class AccessServerRule(clock: LongSupplier = FakeClock()) : ExternalResource() {
    val server = AccessStubServer(0, clock)

    override fun before() {
        forgetFileProviderRoots()
        server.start()
        System.setProperty(ACCESS_URL_PROPERTY, server.baseUrl())
        runBlocking { AccessGateStore(appContext).clear() }
    }

    override fun after() = server.stop()
}

/**
 * FileProvider keeps its roots in a static cache, while each Robolectric test has its own cache
 * folder: a test that makes content uris calls this first.
 */
fun forgetFileProviderRoots() {
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
}

/** Runs the main looper until [condition] holds, failing after [timeoutMs]. */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

/** A [width]×[height] photo of one colour with a darker disc in the middle. */
fun testBitmap(width: Int = 400, height: Int = 300, color: Int = Color.rgb(200, 170, 140)): Bitmap =
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
        val canvas = Canvas(it)
        canvas.drawColor(color)
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 4f, Paint().apply { this.color = Color.DKGRAY })
    }

/** Writes a JPEG into [uri], as the camera does for a capture uri. */
fun writeJpeg(uri: Uri, bitmap: Bitmap = testBitmap()) {
    appContext.contentResolver.openOutputStream(uri)!!.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
}

/** A photo in the app's cache, shared through its FileProvider like a camera capture. */
fun photoUri(bitmap: Bitmap = testBitmap()): Uri {
    forgetFileProviderRoots()
    return ImageCaptureUtils.createImageCaptureUri(appContext).also { writeJpeg(it, bitmap) }
}
