// Stand-in for the Firebase AI SDK (com.google.firebase.ai), which no registry here serves. There is
// no hosted model to call, so GenerativeModel computes a plain reply from the request itself:
// - with IMAGE among the response modalities it returns the request's first image with every other
//   image of the request drawn onto it, scaled down;
// - asked about images with TEXT only, it answers "MATCH" when the last image has the first image's
//   size, else one "MISMATCH: ..." line;
// - asked a text-only prompt, it answers with one line taken from the prompt: its first quoted
//   example, else its first non-blank line.
package com.google.firebase.ai

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import com.google.firebase.Firebase
import com.google.firebase.ai.type.Candidate
import com.google.firebase.ai.type.Content
import com.google.firebase.ai.type.GenerateContentResponse
import com.google.firebase.ai.type.GenerationConfig
import com.google.firebase.ai.type.GenerativeBackend
import com.google.firebase.ai.type.ImagePart
import com.google.firebase.ai.type.ResponseModality
import com.google.firebase.ai.type.TextPart

class FirebaseAI internal constructor(val backend: GenerativeBackend) {
    fun generativeModel(modelName: String, generationConfig: GenerationConfig? = null): GenerativeModel =
        GenerativeModel(modelName, generationConfig)
}

fun Firebase.ai(backend: GenerativeBackend = GenerativeBackend.googleAI()): FirebaseAI = FirebaseAI(backend)

class GenerativeModel internal constructor(
    val modelName: String,
    private val generationConfig: GenerationConfig?,
) {
    suspend fun generateContent(vararg prompt: Content): GenerateContentResponse {
        val parts = prompt.flatMap { it.parts }
        val images = parts.filterIsInstance<ImagePart>().map { it.image }
        val texts = parts.filterIsInstance<TextPart>().map { it.text }
        val wantsImage = generationConfig?.responseModalities?.contains(ResponseModality.IMAGE) == true
        val replyParts = when {
            wantsImage && images.isNotEmpty() -> listOf(ImagePart(composite(images)), TextPart("Rendered ${images.size - 1} reference(s) onto image 1."))
            images.isNotEmpty() -> listOf(TextPart(verdict(images.first(), images.last())))
            else -> listOf(TextPart(lineFrom(texts.joinToString("\n"))))
        }
        return GenerateContentResponse(listOf(Candidate(Content("model", replyParts), "STOP")))
    }

    private fun composite(images: List<Bitmap>): Bitmap {
        val base = images.first().copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(base)
        val others = images.drop(1)
        // Each reference is scaled to a third of the base's shorter side and laid along the middle.
        val side = minOf(base.width, base.height) / 3
        others.forEachIndexed { index, image ->
            val scale = side.toFloat() / maxOf(image.width, image.height)
            val w = (image.width * scale).toInt().coerceAtLeast(1)
            val h = (image.height * scale).toInt().coerceAtLeast(1)
            val left = (base.width * (index + 1) / (others.size + 1)) - w / 2
            val top = base.height / 2 - h / 2
            canvas.drawBitmap(image, null, Rect(left, top, left + w, top + h), null)
        }
        return base
    }

    private fun verdict(first: Bitmap, last: Bitmap): String =
        if (first.width == last.width && first.height == last.height) {
            "MATCH"
        } else {
            "MISMATCH: CUSTOMER: result is ${last.width}x${last.height}, customer photo is ${first.width}x${first.height}"
        }

    private fun lineFrom(prompt: String): String =
        Regex("\"([^\"\\n]+)\"").find(prompt)?.groupValues?.get(1)
            ?: prompt.lineSequence().map { it.trim() }.firstOrNull { it.isNotEmpty() }
            ?: ""
}
