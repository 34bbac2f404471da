package com.talletia.jewellerytryon

import android.graphics.Bitmap
import android.graphics.Canvas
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
        // Prints each screen as it changes: the gate, then sign-in.
        var shown = emptyList<String>()
        compose.waitUntil(10_000) {
            val texts = screenTexts()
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

    private fun screenTexts(): List<String> {
        val texts = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach(::walk)
        }
        walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return texts
    }
}
