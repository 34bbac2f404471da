package com.talletia.jewellerytryon.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.FaceDetector

/** Real-world scale of a customer photo, from the distance between the eyes of the face in it. */
object FaceCalibration {

    /** A typical adult's distance between the pupils. */
    private const val ADULT_EYE_DISTANCE_MM = 63f

    /** Millimetres per pixel of [bitmap], or null when no face is found. */
    fun calibrateMmPerPixel(context: Context, bitmap: Bitmap): Float? {
        // The platform detector takes RGB_565 bitmaps of even width.
        val width = bitmap.width - bitmap.width % 2
        if (width < 2 || bitmap.height < 2) return null
        val rgb = Bitmap.createBitmap(width, bitmap.height, Bitmap.Config.RGB_565)
        try {
            Canvas(rgb).drawBitmap(bitmap, 0f, 0f, null)
            val faces = arrayOfNulls<FaceDetector.Face>(1)
            if (FaceDetector(width, bitmap.height, 1).findFaces(rgb, faces) < 1) return null
            val eyeDistancePx = faces[0]?.eyesDistance() ?: return null
            return if (eyeDistancePx > 0f) ADULT_EYE_DISTANCE_MM / eyeDistancePx else null
        } finally {
            rgb.recycle()
        }
    }
}
