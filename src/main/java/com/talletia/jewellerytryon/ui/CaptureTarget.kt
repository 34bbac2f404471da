/*
 * Distinguishes whether a capture is of the customer or the jewellery.
 */
package com.talletia.jewellerytryon.ui

enum class CaptureTarget { CUSTOMER, JEWELLERY }
