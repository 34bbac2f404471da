package com.talletia.jewellerytryon.ai

/** Typed result of a model call: a value, or the reason there is none. */
sealed class GenerationOutcome<out T> {
    data class Success<T>(val value: T) : GenerationOutcome<T>()

    /** The network failed or the call timed out. */
    data class NoInternet(val cause: Throwable) : GenerationOutcome<Nothing>()

    /** The model answered without the expected image (or text); [text] is its reply, if any. */
    data class NoImageReturned(val text: String?) : GenerationOutcome<Nothing>()

    data class Failed(val cause: Throwable) : GenerationOutcome<Nothing>()
}
