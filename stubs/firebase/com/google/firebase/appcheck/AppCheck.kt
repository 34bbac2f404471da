// Stand-in for Firebase App Check (com.google.firebase.appcheck): keeps the installed provider
// factory and nothing more; there is no attestation service to talk to here.
package com.google.firebase.appcheck

import com.google.firebase.Firebase

interface AppCheckProviderFactory

class FirebaseAppCheck internal constructor() {
    var providerFactory: AppCheckProviderFactory? = null
        private set

    fun installAppCheckProviderFactory(factory: AppCheckProviderFactory) {
        providerFactory = factory
    }
}

private val appCheckInstance = FirebaseAppCheck()

val Firebase.appCheck: FirebaseAppCheck get() = appCheckInstance
