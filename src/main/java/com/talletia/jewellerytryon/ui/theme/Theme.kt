/*
 * Wraps app content in a Material theme with one dark gold-on-onyx scheme and a typography scaled
 * by the user's font scale. It also publishes the preferences and that scale as composition locals
 * for any composable below. JewelleryTryOnTheme passes the same UiPreferences.fontScale to both
 * LocalUiScale and createAppTypography, so text and anything sized from LocalUiScale scale
 * together. Outside the theme, both locals fall back to their defaults.
 */
package com.talletia.jewellerytryon.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.text.TextStyle
import com.talletia.jewellerytryon.data.UiPreferences

/**
 * Falls back to default UiPreferences when no JewelleryTryOnTheme wraps the caller.
 */
val LocalUiPreferences = compositionLocalOf { UiPreferences() }

/**
 * 1f means no scaling outside the theme.
 */
val LocalUiScale = compositionLocalOf { 1f }

/**
 * Only a dark scheme exists, so the app looks the same whatever the system theme.
 */
private val LuxuryColors = darkColorScheme(
    primary = Gold,
    onPrimary = Onyx,
    secondary = GoldShimmer,
    onSecondary = Onyx,
    background = Onyx,
    onBackground = Cream,
    surface = OnyxSurface,
    onSurface = Cream,
    surfaceVariant = OnyxSurfaceRaised,
    onSurfaceVariant = CreamMuted,
    error = ErrorRed,
    onError = Onyx
)

/**
 * Called without preferences, it uses a default UiPreferences, the same value LocalUiPreferences
 * gives outside any theme.
 */
@Composable
fun JewelleryTryOnTheme(
    preferences: UiPreferences = UiPreferences(),
    content: @Composable () -> Unit
) {
    // Both locals come from one preferences object, so inside this provider LocalUiScale equals
    // preferences.fontScale: a fontScale of 1.2f gives a scale of 1.2f and text at 120%.
    CompositionLocalProvider(
        LocalUiPreferences provides preferences,
        LocalUiScale provides preferences.fontScale
    ) {
        MaterialTheme(
            colorScheme = LuxuryColors,
            typography = createAppTypography(preferences.fontScale),
            content = content
        )
    }
}

/** Material's default typography with every size and line height scaled by [fontScale]. */
fun createAppTypography(fontScale: Float): Typography {
    val base = Typography()
    // Size and line height scale together so line spacing keeps its proportion: a 16sp style on a
    // 24sp line at fontScale 1.25 becomes 20sp on 30sp.
    fun TextStyle.scaled() = copy(fontSize = fontSize * fontScale, lineHeight = lineHeight * fontScale)
    // All fifteen styles are passed here; a style left out would keep Typography's unscaled
    // default.
    return Typography(
        displayLarge = base.displayLarge.scaled(), displayMedium = base.displayMedium.scaled(), displaySmall = base.displaySmall.scaled(),
        headlineLarge = base.headlineLarge.scaled(), headlineMedium = base.headlineMedium.scaled(), headlineSmall = base.headlineSmall.scaled(),
        titleLarge = base.titleLarge.scaled(), titleMedium = base.titleMedium.scaled(), titleSmall = base.titleSmall.scaled(),
        bodyLarge = base.bodyLarge.scaled(), bodyMedium = base.bodyMedium.scaled(), bodySmall = base.bodySmall.scaled(),
        labelLarge = base.labelLarge.scaled(), labelMedium = base.labelMedium.scaled(), labelSmall = base.labelSmall.scaled(),
    )
}
