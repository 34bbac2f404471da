package com.talletia.jewellerytryon.ai

import android.graphics.Bitmap
import android.util.Log
import com.google.firebase.Firebase
import com.google.firebase.ai.GenerativeModel
import com.google.firebase.ai.ai
import com.google.firebase.ai.type.GenerateContentResponse
import com.google.firebase.ai.type.GenerativeBackend
import com.google.firebase.ai.type.ImagePart
import com.google.firebase.ai.type.ResponseModality
import com.google.firebase.ai.type.content
import com.google.firebase.ai.type.generationConfig
import com.talletia.jewellerytryon.data.CraftsmanshipType
import com.talletia.jewellerytryon.data.OrnamentType
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlin.math.roundToInt

/**
 * Gemini repository — sole owner of Gemini API communication.
 *
 * Two models behind ONE repository, routed by modality:
 *  - [imageModel] (`gemini-3.1-flash-image`): multimodal IMAGE RENDERING. Image +
 *    image(s) + text in, rendered image out via Firebase AI responseModalities
 *    [ResponseModality.TEXT, ResponseModality.IMAGE].
 *  - [textModel]  (`gemini-3.6-flash`): TEXT-ONLY tasks — catalogue tagline
 *    generation and result verification.
 * All prompts come from the PromptBuilder object so the model calls stay thin.
 *
 * Every call runs on [Dispatchers.IO], is bounded by a timeout, and maps its
 * failures to a [GenerationOutcome] instead of throwing; cancellation is rethrown.
 */
class GeminiRepository {

    /** Multimodal image rendering. */
    private val imageModel: GenerativeModel by lazy {
        // Built lazily on first use. Kotlin's default lazy is synchronized, so concurrent callers
        // share one instance.
        Firebase.ai(backend = GenerativeBackend.googleAI()).generativeModel(
            modelName = "gemini-3.1-flash-image",
            // Multimodal: opts into returning an IMAGE alongside text.
            generationConfig = generationConfig {
                // TEXT is requested as well as IMAGE. When no image part comes back, the reply
                // text is still available to explain why.
                responseModalities = listOf(ResponseModality.TEXT, ResponseModality.IMAGE)
            }
        )
    }

    /**
     * Text-only model: catalogue tagline generation and result verification.
     * The response modality is restricted to text.
     */
    private val textModel: GenerativeModel by lazy {
        Firebase.ai(backend = GenerativeBackend.googleAI()).generativeModel(
            modelName = "gemini-3.6-flash",
            generationConfig = generationConfig {
                // Text only. The verification verdict and the tagline are both read from
                // response.text.
                responseModalities = listOf(ResponseModality.TEXT)
            }
        )
    }

    /**
     * Renders the ornament ONTO the customer photo and auto-verifies the result.
     *
     * @param customerBitmap   the locked base customer photo.
     * @param jewelleryBitmap  the exact product reference image.
     * @param ornamentType     the selected ornament category.
     *
     * Verification: a text-model call inspects the result against the reference.
     * A mismatch retries the render; if every attempt mismatches, the outcome is
     * [GenerationOutcome.NoImageReturned] — never a wrong design presented as a
     * true fit.
     */
    suspend fun generateComposite(
        customerBitmap: Bitmap,
        jewelleryBitmap: Bitmap,
        ornamentType: OrnamentType,
        customPlacementText: String,
        scaleCalibration: ScaleCalibration? = null,
        modernStyle: Boolean = false,
        weightGrams: Float? = null,
        craftsmanshipType: CraftsmanshipType = CraftsmanshipType.AUTO,
        sizeAdjustmentPercent: Int = 0,
    ): GenerationOutcome<Bitmap> {
        // Performed off the main thread.
        return withContext(Dispatchers.IO) {
            // attempt counts from zero, so the log shows 1/2 and 2/2.
            repeat(TRY_LIMIT) { attempt ->
                val outcome = generateCompositeAttempt(
                    customerBitmap, jewelleryBitmap, ornamentType, customPlacementText, scaleCalibration,
                    modernStyle, weightGrams, craftsmanshipType, sizeAdjustmentPercent,
                )
                // Only a verification mismatch leads to a retry. A timeout, a reply with no image
                // or any error is returned at once, after a single model call.
                if (outcome !is GenerationOutcome.Success) return@withContext outcome
                if (verifyCompositeMatches(customerBitmap, listOf(jewelleryBitmap), outcome.value)) {
                    return@withContext outcome
                }
                Log.w("GeminiRepository", "generateComposite: reference verification failed on attempt ${attempt + 1}/$TRY_LIMIT, retrying")
            }
            // All attempts mismatched: present the fallback, never a wrong design.
            Log.e("GeminiRepository", "generateComposite: gave up after $TRY_LIMIT attempts, design kept drifting")
            // The last rendered bitmap is dropped and no reply text is attached. A drifted design
            // is never returned as a Success.
            GenerationOutcome.NoImageReturned(null)
        }
    }

    /** One render attempt: model call + response → typed outcome. No verification here. */
    private suspend fun generateCompositeAttempt(
        customerBitmap: Bitmap,
        jewelleryBitmap: Bitmap,
        ornamentType: OrnamentType,
        customPlacementText: String,
        scaleCalibration: ScaleCalibration?,
        modernStyle: Boolean,
        weightGrams: Float?,
        craftsmanshipType: CraftsmanshipType,
        sizeAdjustmentPercent: Int,
    ): GenerationOutcome<Bitmap> {
        return try {
            val prompt = content {
                // Every image follows a text label, so the prompt can refer to images by number.
                // The customer photo must stay first, as IMAGE 1.
                addText("IMAGE 1 — LOCKED CUSTOMER BASE PHOTO. Preserve this exact person, pose, framing, and background.")
                addImage(customerBitmap.downscaleForUpload())
                addText("IMAGE 2 — EXACT INVENTORY ORNAMENT REFERENCE. Transfer this physical item; do not redesign it.")
                addImage(jewelleryBitmap.downscaleForUpload())
                addText(
                    PromptBuilder.imageCompositingPrompt(
                        ornamentType, customPlacementText, scaleCalibration,
                        modernStyle, weightGrams, craftsmanshipType, sizeAdjustmentPercent,
                    )
                )
            }
            // The timeout lives inside the try so that it reaches the TimeoutCancellationException
            // catch below.
            val response = withTimeout(GENERATION_TIMEOUT_MS) { imageModel.generateContent(prompt) }
            val rendered = response.generatedImage()
            if (rendered != null) {
                GenerationOutcome.Success(rendered)
            } else {
                // Model replied without an image part rather than throwing —
                // surfaced distinctly with the reply text.
                Log.e("GeminiRepository", "generateComposite: model returned no image part — ${describeEmptyResponse(response)}")
                // The model's reply text, which may be null, is passed on so the caller can show
                // why no image came back.
                GenerationOutcome.NoImageReturned(response.text)
            }
        } catch (e: TimeoutCancellationException) {
            // TimeoutCancellationException is a subclass of CancellationException, so this catch
            // must stay above the CancellationException one. Otherwise a render timeout would be
            // rethrown instead of becoming NoInternet.
            GenerationOutcome.NoInternet(IOException("Generation timed out", e))
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the caller's coroutine still stops the work, instead of
            // being reported as Failed.
            throw e
        } catch (e: IOException) {
            // Connectivity failure surfaced as an IOException.
            Log.e("GeminiRepository", "generateComposite: IOException", e)
            GenerationOutcome.NoInternet(e)
        } catch (e: Exception) {
            // Nothing swallowed silently: logged and returned as a Failed state.
            Log.e("GeminiRepository", "generateComposite: failed", e)
            GenerationOutcome.Failed(e)
        }
    }

    /**
     * Result verification: does [resultBitmap] show the design taken from
     * [referenceBitmaps]? A text-model call compares them. Returns true only when
     * the reply starts with "MATCH"; any other reply or a failed call returns false.
     */
    internal suspend fun verifyCompositeMatches(
        customerBitmap: Bitmap,
        referenceBitmaps: List<Bitmap>,
        resultBitmap: Bitmap,
    ): Boolean {
        return try {
            val prompt = content {
                addText("IMAGE 1 — ORIGINAL CUSTOMER PHOTO")
                addImage(customerBitmap.downscaleForUpload())
                // References take image numbers 2 to n+1 in list order. With 3 references they are
                // IMAGE 2 to IMAGE 4, and the result below is IMAGE 5.
                referenceBitmaps.forEachIndexed { index, bitmap ->
                    addText("IMAGE ${index + 2} — ORIGINAL ORNAMENT REFERENCE ${index + 1}")
                    addImage(bitmap.downscaleForUpload())
                }
                addText("IMAGE ${referenceBitmaps.size + 2} — GENERATED TRY-ON RESULT TO INSPECT")
                addImage(resultBitmap.downscaleForUpload())
                // The reference count is passed so the verification prompt can refer to the same
                // image numbers as the labels above.
                addText(PromptBuilder.designVerificationPrompt(referenceBitmaps.size))
            }
            // A reply with no text becomes "". That never starts with "MATCH", so it counts as a
            // rejection.
            val verdict = withTimeout(VERIFICATION_TIMEOUT_MS) { textModel.generateContent(prompt) }
                .text?.trim().orEmpty()
            // Only the start of the reply is checked, ignoring case. "MATCH", "match: ok" and
            // "Matches" all pass, but "MISMATCH" does not.
            val isMatch = verdict.startsWith("MATCH", ignoreCase = true)
            if (!isMatch) Log.w("GeminiRepository", "verifyCompositeMatches: $verdict")
            isMatch
        } catch (e: TimeoutCancellationException) {
            // Above the CancellationException catch, so a check that runs past its timeout
            // rejects the result like any failed call instead of being rethrown.
            Log.w("GeminiRepository", "verifyCompositeMatches: verification timed out; rejecting unverified result", e)
            false
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // An unverifiable result may not be presented as a confident
            // identical-piece result.
            Log.w("GeminiRepository", "verifyCompositeMatches: verification call failed; rejecting unverified result", e)
            // If the call fails, the result is treated as a mismatch. The caller retries or ends
            // with NoImageReturned, and never shows an unchecked image.
            false
        }
    }

    /**
     * Multi-item combo composite with the same reference auto-verification as
     * [generateComposite]. Every item image is attached with an explicit
     * identity label.
     */
    suspend fun generateMultiComposite(
        customerBitmap: Bitmap,
        items: List<MultiItemBitmapInput>,
        modernStyle: Boolean = false,
    ): GenerationOutcome<Bitmap> {
        return withContext(Dispatchers.IO) {
            // Built once, in item order, and reused for every attempt's verification.
            val references = items.map { it.bitmap }
            // Each retry runs the full render again, not just the verification.
            repeat(TRY_LIMIT) { attempt ->
                val outcome = generateMultiCompositeAttempt(customerBitmap, items, modernStyle)
                if (outcome !is GenerationOutcome.Success) return@withContext outcome
                if (verifyCompositeMatches(customerBitmap, references, outcome.value)) {
                    return@withContext outcome
                }
                Log.w("GeminiRepository", "generateMultiComposite: reference verification failed on attempt ${attempt + 1}/$TRY_LIMIT, retrying")
            }
            Log.e("GeminiRepository", "generateMultiComposite: gave up after $TRY_LIMIT attempts, design kept drifting")
            GenerationOutcome.NoImageReturned(null)
        }
    }

    /** One multi-item render attempt. No verification here. */
    private suspend fun generateMultiCompositeAttempt(
        customerBitmap: Bitmap,
        items: List<MultiItemBitmapInput>,
        modernStyle: Boolean,
    ): GenerationOutcome<Bitmap> {
        return try {
            val prompt = content {
                addText("IMAGE 1 — LOCKED CUSTOMER BASE PHOTO. Preserve this exact person, pose, framing, and background.")
                addImage(customerBitmap.downscaleForUpload())
                // Image numbers follow the order of items, which must match the order of items.map
                // { it.input } below. That way "REFERENCE k" in the labels and the compositing
                // prompt point to the same piece.
                items.forEachIndexed { index, item ->
                    addText("IMAGE ${index + 2} — EXACT INVENTORY ORNAMENT REFERENCE ${index + 1}. Do not redesign it.")
                    addImage(item.bitmap.downscaleForUpload())
                }
                addText(PromptBuilder.multiItemCompositingPrompt(items.map { it.input }, modernStyle))
            }
            val response = withTimeout(GENERATION_TIMEOUT_MS) { imageModel.generateContent(prompt) }
            val rendered = response.generatedImage()
            if (rendered != null) {
                GenerationOutcome.Success(rendered)
            } else {
                Log.e("GeminiRepository", "generateMultiComposite: model returned no image part — ${describeEmptyResponse(response)}")
                GenerationOutcome.NoImageReturned(response.text)
            }
        } catch (e: TimeoutCancellationException) {
            GenerationOutcome.NoInternet(IOException("Generation timed out", e))
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            Log.e("GeminiRepository", "generateMultiComposite: IOException", e)
            GenerationOutcome.NoInternet(e)
        } catch (e: Exception) {
            Log.e("GeminiRepository", "generateMultiComposite: failed", e)
            GenerationOutcome.Failed(e)
        }
    }

    /**
     * Catalogue tagline generation. TEXT-ONLY — routed to [textModel]. Returns a
     * [GenerationOutcome] rather than throwing.
     */
    suspend fun generateTagline(ornamentType: OrnamentType? = null): GenerationOutcome<String> {
        return withContext(Dispatchers.IO) {
            try {
                val prompt = content { addText(PromptBuilder.taglinePrompt(ornamentType)) }
                val response = withTimeout(TAGLINE_TIMEOUT_MS) { textModel.generateContent(prompt) }
                // Trimmed before the blank check, so a reply made only of whitespace counts as
                // empty.
                val tagline = response.text?.trim()
                // An empty tagline reuses NoImageReturned(null), so callers handle "model gave
                // nothing usable" the same way for text and images.
                if (tagline.isNullOrBlank()) {
                    Log.e("GeminiRepository", "generateTagline: model returned no text")
                    GenerationOutcome.NoImageReturned(null)
                } else {
                    GenerationOutcome.Success(tagline)
                }
            } catch (e: TimeoutCancellationException) {
                GenerationOutcome.NoInternet(IOException("Tagline timed out", e))
            } catch (e: CancellationException) {
                throw e
            } catch (e: IOException) {
                Log.e("GeminiRepository", "generateTagline: IOException", e)
                GenerationOutcome.NoInternet(e)
            } catch (e: Exception) {
                Log.e("GeminiRepository", "generateTagline: failed", e)
                GenerationOutcome.Failed(e)
            }
        }
    }

    /**
     * Worst case for one composite call is TRY_LIMIT × (GENERATION + VERIFICATION) = 2 × (120 s +
     * 30 s) = 300 s of timeouts.
     */
    companion object {
        /** Max time to wait for a rendered image. */
        private const val GENERATION_TIMEOUT_MS = 120_000L

        /** Text-only tagline call; bounded independently. */
        private const val TAGLINE_TIMEOUT_MS = 20_000L

        /** Result-verification call, bounded independently. */
        private const val VERIFICATION_TIMEOUT_MS = 30_000L

        /** Total render attempts: the initial call plus one retry. */
        private const val TRY_LIMIT = 2
    }
}

/** Longest side sent to the model; larger photos are scaled down with their aspect ratio kept. */
private const val MAX_UPLOAD_SIDE_PX = 1536

private fun Bitmap.downscaleForUpload(): Bitmap {
    val longest = maxOf(width, height)
    if (longest <= MAX_UPLOAD_SIDE_PX) return this
    val scale = MAX_UPLOAD_SIDE_PX.toFloat() / longest
    return Bitmap.createScaledBitmap(
        this,
        (width * scale).roundToInt().coerceAtLeast(1),
        (height * scale).roundToInt().coerceAtLeast(1),
        true,
    )
}

/** The first image part of the first candidate, if the model returned one. */
private fun GenerateContentResponse.generatedImage(): Bitmap? =
    candidates.firstOrNull()?.content?.parts?.filterIsInstance<ImagePart>()?.firstOrNull()?.image

private fun describeEmptyResponse(response: GenerateContentResponse): String {
    val candidate = response.candidates.firstOrNull()
    return "candidates=${response.candidates.size}, finishReason=${candidate?.finishReason}, text=${response.text}"
}
