/*
 * Stores the display settings in private SharedPreferences and mirrors them in a StateFlow, so the
 * UI can observe changes. The settings are read from disk once, when the repository is created.
 * After that, each setter writes to disk and updates the flow. A single shared instance comes from
 * getInstance.
 */
package com.talletia.jewellerytryon.data

import android.content.Context
import android.content.SharedPreferences

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Persists UI preferences (age-aware typography). */
class UiPreferencesRepository(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("tryzevar_ui_preferences", Context.MODE_PRIVATE)

    /**
     * Seeded from disk at construction. After that, the flow changes only through the three
     * setters below, never by re-reading the file.
     */
    private val _uiPreferences = MutableStateFlow(loadPreferences())
    val uiPreferences: StateFlow<UiPreferences> = _uiPreferences.asStateFlow()

    private fun loadPreferences(): UiPreferences {
        val presetName = prefs.getString(KEY_PRESET, AgeGroupPreset.STANDARD_40_50.name)
            ?: AgeGroupPreset.STANDARD_40_50.name
        // A missing or unrecognised preset name makes valueOf throw, and runCatching turns that
        // into STANDARD_40_50.
        val preset = runCatching { AgeGroupPreset.valueOf(presetName) }
            .getOrDefault(AgeGroupPreset.STANDARD_40_50)
        return UiPreferences(
            preset = preset,
            fontScale = prefs.getFloat(KEY_FONT_SCALE, preset.scaleFactor),
            highContrastBorders = prefs.getBoolean(KEY_HIGH_CONTRAST, true)
        )
    }

    fun setPreset(preset: AgeGroupPreset) {
        // Choosing a preset overwrites any custom font scale with the preset's own factor. That
        // factor is stored as is, without the clamp used in setFontScale.
        prefs.edit()
            .putString(KEY_PRESET, preset.name)
            .putFloat(KEY_FONT_SCALE, preset.scaleFactor)
            .apply()
        _uiPreferences.value = _uiPreferences.value.copy(
            preset = preset,
            fontScale = preset.scaleFactor
        )
    }

    fun setFontScale(scale: Float) {
        // For example, 2.0 is stored as 1.6 and 0.5 as 0.85.
        val clamped = scale.coerceIn(0.85f, 1.6f)
        prefs.edit().putFloat(KEY_FONT_SCALE, clamped).apply()
        _uiPreferences.value = _uiPreferences.value.copy(fontScale = clamped)
    }

    fun setHighContrast(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_HIGH_CONTRAST, enabled).apply()
        _uiPreferences.value = _uiPreferences.value.copy(highContrastBorders = enabled)
    }

    companion object {
        @Volatile
        private var instance: UiPreferencesRepository? = null

        fun getInstance(context: Context): UiPreferencesRepository {
            return instance ?: synchronized(this) {
                instance ?: UiPreferencesRepository(context.applicationContext).also { instance = it }
            }
        }

        private const val KEY_PRESET = "ui_preset"
        private const val KEY_FONT_SCALE = "ui_font_scale"
        private const val KEY_HIGH_CONTRAST = "ui_high_contrast"
    }
}
