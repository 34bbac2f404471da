/*
 * Hosts the app's Compose UI: it observes the view model's UI preferences, passes them to the
 * theme, and wraps a navigation host that receives the same view model.
 */
package com.talletia.jewellerytryon

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.talletia.jewellerytryon.ui.AppNavHost
import com.talletia.jewellerytryon.ui.AppViewModel
import com.talletia.jewellerytryon.ui.theme.JewelleryTryOnTheme

class MainActivity : ComponentActivity() {
    /**
     * The view model is kept across configuration changes such as rotation, so preferences survive
     * activity recreation.
     */
    private val appViewModel: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        
        setContent {
            // Each newly emitted preferences value recomposes the theme and all content beneath
            // it.
            val uiPreferences by appViewModel.uiPreferences.collectAsState()
            
            JewelleryTryOnTheme(preferences = uiPreferences) {
                AppNavHost(model = appViewModel)
            }
        }
    }
}
