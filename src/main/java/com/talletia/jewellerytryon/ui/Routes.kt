package com.talletia.jewellerytryon.ui

/**
 * Route names of the app's navigation graph.
 */
internal object Routes {
    const val HOME      = "home"
    const val GENERATING = "generating"
    const val RESULT    = "result"
    const val BLOCKED   = "blocked"
    const val GATE      = "gate"
    const val SIGN_IN   = "sign_in"
    const val SIGN_UP   = "sign_up"
}
