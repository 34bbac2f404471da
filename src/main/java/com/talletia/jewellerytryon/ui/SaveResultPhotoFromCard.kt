package com.talletia.jewellerytryon.ui

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.talletia.jewellerytryon.data.MediaStoreUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves this card's result bitmap to the gallery on the IO dispatcher, then
 * calls [onSaved]. Failures are logged and shown as a toast; the saving flag
 * is always reset afterwards.
 */
internal suspend fun saveResultPhotoFromCard(
        context: Context,
        itemResult: ItemResult.Success,
        label: String,
        onSaved: () -> Unit,
        setResultCardSaving: (Boolean) -> Unit,
) {
    try {
        // The millisecond timestamp gives repeated saves of the same label different file names,
        // unless two saves land in the same millisecond.
        withContext(Dispatchers.IO) {
            MediaStoreUtils.saveToGallery(
                    context,
                    itemResult.resultBitmap,
                    "tryon_${label}_${System.currentTimeMillis()}.jpg"
            )
        }
        // Runs only when saveToGallery returned without throwing.
        onSaved()
    } catch (e: CancellationException) {
        // Rethrown before the generic catch so cancellation still propagates instead of showing a
        // failure toast.
        throw e
    } catch (e: Exception) {
        Log.w("ResultScreen", "Could not save photo", e)
        Toast.makeText(
                        context,
                        "फोटो सेव नहीं हुई — जगह और अनुमति जांचकर फिर कोशिश करें",
                        Toast.LENGTH_LONG
                )
                .show()
    } finally {
        // Runs on success, failure and cancellation alike, so the card never stays stuck in the
        // saving state.
        setResultCardSaving(false)
    }
}
