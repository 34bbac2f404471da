package com.talletia.jewellerytryon.data

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

private const val TAG = "JewelleryCatalogue"

/**
 * Local, on-device catalogue of the jewellery pieces the shopper has saved.
 *
 * Everything sits under one private directory:
 *  • `<dir>/index.json`      — the list of saved pieces (metadata only)
 *  • `<dir>/piece_<id>.jpg`  — each piece's own copy of the image, saved locally.
 *
 * All reads fail soft — a missing or corrupt file reads back as an empty
 * catalogue rather than crashing.
 */
object JewelleryCatalogueStore {

    private fun catalogueDir(context: Context): File =
        File(context.filesDir, "catalogue").also { it.mkdirs() }

    private fun indexFile(context: Context): File =
        File(catalogueDir(context), "index.json")

    /**
     * Returns every saved piece whose photo file still exists, most-recently-saved
     * first. The saved photo's private-file URI is rebuilt through the app's own
     * FileProvider at read time.
     */
    suspend fun list(context: Context): List<CatalogueEntry> = withContext(Dispatchers.IO) {
        try {
            val file = indexFile(context)
            if (!file.exists()) return@withContext emptyList()
            val array = JSONArray(file.readText())
            val result = buildList {
                for (index in 0 until array.length()) {
                    val obj = array.optJSONObject(index) ?: continue
                    val localFile = File(obj.optString("file"))
                    // Entries whose photo is missing are skipped here but stay in index.json.
                    if (!localFile.exists()) continue
                    add(
                        CatalogueEntry(
                            id = obj.optLong("id"),
                            photoUri = uriFor(context, localFile),
                            ornamentType = obj.optString("ornamentType")
                                .takeIf { it.isNotBlank() }
                                ?.let { name -> runCatching { OrnamentType.valueOf(name) }.getOrNull() },
                            customOrnamentText = obj.optString("customOrnamentText"),
                            savedAt = obj.optLong("savedAt"),
                        ),
                    )
                }
            }
            // Newest first, since savedAt is the save time in milliseconds.
            result.sortedByDescending { it.savedAt }
        } catch (e: Exception) {
            Log.w(TAG, "list: catalogue unreadable, continuing without it", e)
            emptyList()
        }
    }

    /**
     * Saves a snapshot of [sourceUri]'s image to this app's own private
     * storage and adds it to the catalogue.
     * Returns the new entry's id, or null if saving failed.
     */
    suspend fun save(
        context: Context,
        sourceUri: Uri,
        ornamentType: OrnamentType?,
        customOrnamentText: String?,
    ): Long? = withContext(Dispatchers.IO) {
        try {
            // The timestamp doubles as the id, the savedAt value and the file name, so a save at
            // millisecond 5000 writes piece_5000.jpg with id 5000.
            val id = System.currentTimeMillis()
            val localFile = File(catalogueDir(context), "piece_$id.jpg")
            val bitmap = ImageCaptureUtils.loadBitmap(context, sourceUri)
            FileOutputStream(localFile).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 92, it) }

            // The index is read and written under the store's lock, so a save or remove running at
            // the same time cannot overwrite this entry with an older index.
            synchronized(this@JewelleryCatalogueStore) {
                val array = readRawIndex(context)
                array.put(
                    JSONObject()
                        .put("id", id)
                        .put("file", localFile.absolutePath)
                        .put("ornamentType", ornamentType?.name.orEmpty())
                        .put("customOrnamentText", customOrnamentText)
                        .put("savedAt", id),
                )
                // The index is written only after the JPEG, so a failed image write adds no entry; a
                // failed index write leaves the JPEG without an entry.
                indexFile(context).writeText(array.toString())
            }
            id
        } catch (e: Exception) {
            Log.w(TAG, "save: could not save this piece", e)
            null
        }
    }

    /** Overwrites a saved piece's stored photo with [sourceUri]'s image. */
    suspend fun updatePhoto(context: Context, id: Long, sourceUri: Uri): Unit = withContext(Dispatchers.IO) {
        try {
            val array = readRawIndex(context)
            for (index in 0 until array.length()) {
                val obj = array.optJSONObject(index) ?: continue
                if (obj.optLong("id") == id) {
                    val bitmap = ImageCaptureUtils.loadBitmap(context, sourceUri)
                    // The photo is overwritten in place; savedAt is unchanged, so the piece keeps
                    // its position in list().
                    FileOutputStream(File(obj.optString("file"))).use {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 92, it)
                    }
                    break
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "updatePhoto: could not update this piece", e)
        }
    }

    /**
     * Removes a piece from the catalogue and best-effort deletes its local
     * photo copy.
     */
    suspend fun remove(context: Context, id: Long): Unit = withContext(Dispatchers.IO) {
        try {
            // Under the same lock as save(), so neither undoes the other's index change.
            synchronized(this@JewelleryCatalogueStore) {
                val array = readRawIndex(context)
                val remaining = JSONArray()
                for (index in 0 until array.length()) {
                    val obj = array.optJSONObject(index) ?: continue
                    if (obj.optLong("id") == id) {
                        // A failed delete is ignored; the entry is still dropped from the index.
                        runCatching { File(obj.optString("file")).delete() }
                    } else {
                        remaining.put(obj)
                    }
                }
                // The index is rewritten even when no entry matched the id.
                indexFile(context).writeText(remaining.toString())
            }
        } catch (e: Exception) {
            Log.w(TAG, "remove: could not remove this piece", e)
        }
    }

    private fun readRawIndex(context: Context): JSONArray {
        val file = indexFile(context)
        if (!file.exists()) return JSONArray()
        // A corrupt index reads as empty here, so a later save or remove rewrites it holding only
        // the surviving entries.
        return runCatching { JSONArray(file.readText()) }.getOrElse { JSONArray() }
    }

    /**
     * getUriForFile throws if this authority or the catalogue path isn't configured for the
     * provider; list() then returns an empty catalogue.
     */
    private fun uriFor(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
}
