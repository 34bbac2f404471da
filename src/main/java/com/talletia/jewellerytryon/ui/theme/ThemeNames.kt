package com.talletia.jewellerytryon.ui.theme

import androidx.compose.ui.graphics.Color

// Lower-case names under which the screens import the theme's colours and shapes; a file of their
// own, since their JVM getters would clash with the capitalized ones'.
val onyx = Onyx
val onyxSurface = OnyxSurface
val onyxSurfaceRaised = OnyxSurfaceRaised
val gold = Gold
val goldShimmer = GoldShimmer
val mutedGold = MutedGold
val cream = Cream
val creamMuted = CreamMuted
val errorRed = ErrorRed
val whatsAppGreen = WhatsAppGreen
val statusReadyGreen = StatusReadyGreen

/** Brighter than [Cream], for text on raised surfaces. */
val creamHi = Color(0xFFFFFFFF)
val pillShape = PillShape
