/*
 * Lists the phases of the sign-in and sign-up flow. The two form phases carry an optional error
 * key that the screen shows.
 */
package com.talletia.jewellerytryon.ui

/** Screen phases of the access (auth) flow. */
sealed class AccessUiState {
    data object Checking : AccessUiState()
    data object Blocked : AccessUiState()
    data class SignIn(val error: String? = null) : AccessUiState()
    data class SignUp(val error: String? = null) : AccessUiState()
    data object SignUpSuccess : AccessUiState()
    data object Granted : AccessUiState()
}
