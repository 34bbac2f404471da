package com.talletia.jewellerytryon

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.view.allViews
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: starts the access stand-in, then the app (TryZevarApplication and
 * MainActivity), prints the texts of the screens it shows and writes a PNG of the last one.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule(order = 0)
    val access = AccessServerRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun startGoesThroughTheGateToSignIn() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val signIn = activity.getString(R.string.sign_in_title)
        // The gate shows while the stored session is read; read it before the main looper runs on.
        val composeRoot = activity.window.decorView.allViews.filterIsInstance<ViewRootForTest>().first()
        var shown = texts(composeRoot.semanticsOwner.unmergedRootSemanticsNode)
        println("== screen: " + shown.joinToString(" | "))
        // Prints each screen as it changes, up to sign-in.
        compose.waitUntil(10_000) {
            val texts = texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            if (texts != shown) println("== screen: " + texts.joinToString(" | ").also { shown = texts })
            signIn in texts
        }
        val png = File("target/screens/start.png").apply { parentFile?.mkdirs() }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${png.absolutePath}")
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
}
