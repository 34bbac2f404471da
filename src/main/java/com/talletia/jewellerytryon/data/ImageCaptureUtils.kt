package com.talletia.jewellerytryon.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** Camera targets, cached images and decoding of the uris the app makes. */
object ImageCaptureUtils {

    private const val ASSET_PREFIX = "/android_asset/"

    internal fun imagesDir(context: Context): File = File(context.cacheDir, "images").also { it.mkdirs() }

    private fun uriFor(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)

    /** A new, empty cache file for the camera to write into, shared through the FileProvider. */
    fun createImageCaptureUri(context: Context): Uri =
        uriFor(context, File.createTempFile("capture_", ".jpg", imagesDir(context)))

    /**
     * Decodes a camera/FileProvider or catalogue uri through the content resolver, and a
     * `file:///android_asset/...` uri (the default models) from the assets.
     */
    fun loadBitmap(context: Context, uri: Uri): Bitmap {
        val path = uri.path.orEmpty()
        val stream = if (uri.scheme == "file" && path.startsWith(ASSET_PREFIX)) {
            context.assets.open(path.removePrefix(ASSET_PREFIX))
        } else {
            context.contentResolver.openInputStream(uri)
        }
        return stream?.use { BitmapFactory.decodeStream(it) } ?: throw IOException("Could not decode $uri")
    }

    /** Writes [bitmap] as a PNG to the cache and returns its FileProvider uri. */
    fun saveBitmapToCache(context: Context, bitmap: Bitmap): Uri =
        writeToCache(context, bitmap, File.createTempFile("trace_", ".png", imagesDir(context)), Bitmap.CompressFormat.PNG)

    /** Writes [bitmap] into [file] (under [imagesDir]) and returns its FileProvider uri. */
    internal fun writeToCache(context: Context, bitmap: Bitmap, file: File, format: Bitmap.CompressFormat): Uri {
        FileOutputStream(file).use {
            if (!bitmap.compress(format, 92, it)) throw IOException("Could not encode image")
        }
        return uriFor(context, file)
    }
}
