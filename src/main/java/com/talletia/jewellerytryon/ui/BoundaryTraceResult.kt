/*
 * Pairs an image URI with a bounding box's pixel width and height.
 */
package com.talletia.jewellerytryon.ui

import android.net.Uri

data class BoundaryTraceResult(val uri: Uri, val bboxWidthPx: Float, val bboxHeightPx: Float)
