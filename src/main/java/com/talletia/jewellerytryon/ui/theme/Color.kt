/*
 * Top-level Compose colors for the UI theme, grouped as dark surfaces, gold accents, cream text
 * tones, and red and green status colors.
 */
package com.talletia.jewellerytryon.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is packed as 0xAARRGGBB, so the leading FF makes every color here fully opaque.
 */
val Onyx = Color(0xFF120E0B)
val OnyxSurface = Color(0xFF1E1712)
val OnyxSurfaceRaised = Color(0xFF2C2219)
val RoyalMaroonSurface = Color(0xFF281316)
val Gold = Color(0xFFD4AF37)
val GoldShimmer = Color(0xFFF7D568)
val GoldMuted = Color(0xFFB89F65)
val MutedGold = Color(0xFFB3A488)
val Cream = Color(0xFFFFFDF8)
val CreamMuted = Color(0xFFE2DAC8)
val ErrorRed = Color(0xFFFF6B5B)
val ErrorBadgeFill = Color(0xFFB3261E)
val SindoorRed = Color(0xFFD32F2F)
val WhatsAppGreen = Color(0xFF25D366)
val StatusReadyGreen = Color(0xFF2E7D32)
val EmeraldGreen = Color(0xFF1B5E20)

/** Brighter than [Cream], for text on raised surfaces. */
val CreamHi = Color(0xFFFFFFFF)
