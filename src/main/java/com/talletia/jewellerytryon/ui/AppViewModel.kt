package com.talletia.jewellerytryon.ui

/** Sentinel id for the combined try-on result. */
const val COMBINED_RESULT_ID = -1L

/**
 * True when `used + requested` fits within `limit`. Uses [Long] internally so the sum
 * cannot overflow, and rejects negative counts and non-positive requests.
 */
fun fitsDailyQuota(used: Int, limit: Int, requested: Int): Boolean =
    used >= 0 && limit >= 0 && requested > 0 && used.toLong() + requested <= limit
