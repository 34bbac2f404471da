package com.talletia.jewellerytryon.access

import kotlin.text.Regex

private const val EMAIL_DOMAIN = "shop.seller-login.example"

private const val TAG = "AccessRepository"

/**
 * Allows 3 to 30 letters, digits, underscores or dots. The anchors reject partial matches.
 */
private val USERNAME_PATTERN = Regex("^[a-zA-Z0-9_.]{3,30}$")

// A 10-digit Indian mobile number: must start 6-9.
private val PHONE_PATTERN = Regex("^[6-9][0-9]{9}$")
