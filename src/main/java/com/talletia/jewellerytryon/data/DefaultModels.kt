/*
 * Loads the default model list from the bundled manifest JSON on the IO dispatcher, turning each
 * object in its top-level array into a DefaultModelEntry in array order.
 */
package com.talletia.jewellerytryon.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

suspend fun loadDefaultModels(context: Context): List<DefaultModelEntry> = withContext(Dispatchers.IO) {
    // The whole asset is read into memory and closed by use; a missing file or invalid JSON throws
    // to the caller.
    val jsonString = context.assets.open("default-models/manifest.json").bufferedReader().use { it.readText() }
    val jsonArray = JSONArray(jsonString)
    val list = mutableListOf<DefaultModelEntry>()
    for (i in 0 until jsonArray.length()) {
        // Array elements that are not objects are skipped instead of failing the load.
        val obj = jsonArray.optJSONObject(i) ?: continue
        // optString returns an empty string for any missing key, so an entry can carry blank
        // fields.
        list.add(
            DefaultModelEntry(
                id = obj.optString("id"),
                label = obj.optString("label"),
                filename = obj.optString("filename"),
                thumb = obj.optString("thumb"),
                ageGroup = obj.optString("ageGroup"),
                skinTone = obj.optString("skinTone"),
                build = obj.optString("build")
            )
        )
    }
    list
}
