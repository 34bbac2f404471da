/*
 * Prepares Firebase App Check when the process starts. It writes a fixed debug secret into three
 * SharedPreferences files, then installs the debug provider factory.
 */
package com.talletia.jewellerytryon

import android.app.Application
import android.content.Context
import android.util.Log
import com.google.firebase.Firebase
import com.google.firebase.appcheck.appCheck
import com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory
import com.google.firebase.app

class TryZevarApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        val secret = "YOUR_APPCHECK_DEBUG_SECRET"
        
        // Pre-seed the App Check debug secret in SharedPreferences
        // so Firebase App Check can read it on startup
        try {
            // The first name is built from the default app's persistence key; the other two are
            // fixed spellings, so the secret lands in whichever of these files is opened.
            val prefsToTry = listOf(
                "com.google.firebase.appcheck.debug.store.${Firebase.app.persistenceKey}",
                "com.google.firebase.appcheck.debug.store.+[DEFAULT]",
                "com.google.firebase.appcheck.debug.store.[DEFAULT]"
            )
            
            for (prefName in prefsToTry) {
                val prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE)
                // commit() writes synchronously, so every file holds the secret before the
                // provider factory is installed.
                prefs.edit().putString("com.google.firebase.appcheck.debug.DEBUG_SECRET", secret).commit()
            }
            Log.d("TryZevarApp", "AppCheck debug secret successfully seeded")
        } catch (e: Exception) {
            // A failure is only logged, and the provider factory below is installed regardless.
            Log.e("TryZevarApp", "Error pre-seeding AppCheck secret", e)
        }
        
        // Install the debug App Check provider
        val firebaseAppCheck = Firebase.appCheck
        firebaseAppCheck.installAppCheckProviderFactory(DebugAppCheckProviderFactory.getInstance())
    }
}
