package com.talletia.jewellerytryon.ui

import android.content.Context
import android.util.Log
import android.widget.Toast
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shares this card's result bitmap: builds a shareable URI on the IO
 * dispatcher ([shareableUriFor]) and hands it to [shareResultPhoto] with the
 * result's tagline. Failures are logged and shown as a toast.
 */
internal suspend fun shareResultPhotoFromCard(
        context: Context,
        itemResult: ItemResult.Success,
        itemId: Long,
) {
    try {
        val shareUri =
                withContext(Dispatchers.IO) {
                    // Building the URI may write the bitmap out, so it runs off the main thread.
                    // Sharing then resumes on the caller's dispatcher.
                    shareableUriFor(context, itemResult.resultBitmap, itemId)
                }
        shareResultPhoto(context, shareUri, itemResult.tagline)
    } catch (e: CancellationException) {
        // Kept out of the Exception branch so a cancelled share is not reported as a failure.
        throw e
    } catch (e: Exception) {
        Log.w("ResultScreen", "Could not share photo", e)
        Toast.makeText(context, "फोटो शेयर नहीं हुई — फिर कोशिश करें", Toast.LENGTH_LONG).show()
    }
}
