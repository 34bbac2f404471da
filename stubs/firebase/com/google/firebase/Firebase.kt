// Stand-in for the Firebase core SDK (com.google.firebase), which no registry here serves: only the
// members the app calls. There is one default app, named "[DEFAULT]".
package com.google.firebase

object Firebase

class FirebaseApp internal constructor(val name: String) {
    /** Key under which the SDK's components keep per-app data. */
    val persistenceKey: String get() = name
}

private val defaultApp = FirebaseApp("[DEFAULT]")

val Firebase.app: FirebaseApp get() = defaultApp
