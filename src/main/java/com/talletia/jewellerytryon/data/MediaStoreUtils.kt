/*
 * Writes a bitmap as a JPEG into the shared image collection and returns its content Uri, or
 * throws. On Android 10 and later, the row is inserted hidden under Pictures/JewelleryTryOn,
 * filled with the encoded bytes, then published by clearing IS_PENDING. On older versions the row
 * is inserted and written without that step. Any failure after the row exists deletes the row
 * before the exception is rethrown.
 */
package com.talletia.jewellerytryon.data

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.IOException

/**
 * Gallery persistence helpers for JPEG images.
 */
object MediaStoreUtils {

    fun saveToGallery(context: Context, bitmap: Bitmap, displayName: String): Uri {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(
                    MediaStore.Images.Media.RELATIVE_PATH,
                    "${Environment.DIRECTORY_PICTURES}/JewelleryTryOn",
                )
                // IS_PENDING set to 1 keeps other apps from seeing the item until its bytes are
                // complete.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
        }

        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val uri = context.contentResolver.insert(collection, values)
            ?: throw IOException("Could not create gallery entry")

        try {
            // use closes the stream before publishing. A null stream counts as failure, as does a
            // compress call that returns false.
            context.contentResolver.openOutputStream(uri)?.use { output ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 92, output)) {
                    throw IOException("Could not encode image")
                }
            } ?: throw IOException("Could not open output stream")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Clearing values means the update changes only IS_PENDING, rather than resending
                // the name, type and path.
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                val updated = context.contentResolver.update(uri, values, null, null)
                if (updated != 1) {
                    throw IOException("Could not publish image")
                }
            }
            return uri
        } catch (e: Exception) {
            // runCatching stops a failed delete from hiding the original exception, which is
            // rethrown unchanged.
            runCatching { context.contentResolver.delete(uri, null, null) }
            throw e
        }
    }
}
