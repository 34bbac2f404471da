// Stand-in for the Firebase AI SDK's request and response types (com.google.firebase.ai.type):
// only what the app builds and reads.
package com.google.firebase.ai.type

import android.graphics.Bitmap

class GenerativeBackend private constructor(val name: String) {
    companion object {
        fun googleAI(): GenerativeBackend = GenerativeBackend("googleAI")
    }
}

class ResponseModality private constructor(val name: String) {
    override fun toString(): String = name

    companion object {
        val TEXT = ResponseModality("TEXT")
        val IMAGE = ResponseModality("IMAGE")
    }
}

class GenerationConfig(val responseModalities: List<ResponseModality>?) {
    class Builder {
        var responseModalities: List<ResponseModality>? = null

        fun build(): GenerationConfig = GenerationConfig(responseModalities)
    }
}

fun generationConfig(init: GenerationConfig.Builder.() -> Unit): GenerationConfig =
    GenerationConfig.Builder().apply(init).build()

interface Part

class TextPart(val text: String) : Part

class ImagePart(val image: Bitmap) : Part

class Content(val role: String?, val parts: List<Part>) {
    class Builder {
        private val parts = mutableListOf<Part>()

        fun addText(text: String) = apply { parts += TextPart(text) }

        fun addImage(image: Bitmap) = apply { parts += ImagePart(image) }

        fun build(role: String?): Content = Content(role, parts.toList())
    }
}

fun content(role: String? = "user", init: Content.Builder.() -> Unit): Content =
    Content.Builder().apply(init).build(role)

class Candidate(val content: Content, val finishReason: String?)

class GenerateContentResponse(val candidates: List<Candidate>) {
    /** The text parts of the first candidate joined together, or null when there are none. */
    val text: String?
        get() = candidates.firstOrNull()?.content?.parts?.filterIsInstance<TextPart>()
            ?.takeIf { it.isNotEmpty() }?.joinToString("") { it.text }
}
