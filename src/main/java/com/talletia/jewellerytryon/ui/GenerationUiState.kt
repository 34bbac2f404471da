/*
 * Closed set of generation states: Loading carries current and total counts, Done the results,
 * DailyCapReached the limit; the other four carry no data.
 */
package com.talletia.jewellerytryon.ui

sealed class GenerationUiState {
    data object Idle : GenerationUiState()
    data class Loading(val current: Int, val total: Int) : GenerationUiState()
    data class Done(val results: List<JewelleryResult>) : GenerationUiState()
    data class DailyCapReached(val dailyLimit: Int) : GenerationUiState()

    data object Blocked : GenerationUiState()

    data object AccessUnavailable : GenerationUiState()

    data object InputRequired : GenerationUiState()
}
