@file:JvmName("ThemeKt")

package com.talletia.jewellerytryon.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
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

@Composable
fun JewelleryTryOnTheme(
    preferences: UiPreferences = UiPreferences(),
    content: @Composable () -> Unit
) {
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
