/*
 * Shows a waiting screen while the view model's generation runs, and routes the user out when the
 * run finishes or halts. The screen collects generationState and starts the pending run when it
 * first appears in the Idle state. A second effect watches every state change and calls onDone
 * once the state reaches Done. The four halt states each show a message and a button that calls
 * onBlocked. Every other state shows the animated ring and, for multi-item runs, a progress bar
 * with a counter.
 */
package com.talletia.jewellerytryon.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talletia.jewellerytryon.R
import com.talletia.jewellerytryon.ui.theme.Gold
import com.talletia.jewellerytryon.ui.theme.MutedGold
import com.talletia.jewellerytryon.ui.theme.Onyx
import com.talletia.jewellerytryon.ui.theme.GoldProgress
import com.talletia.jewellerytryon.ui.theme.ScreenCaption
import com.talletia.jewellerytryon.ui.theme.primaryAction
import com.talletia.jewellerytryon.ui.theme.PillShape

@Composable
fun GeneratingScreen(viewModel: AppViewModel, onDone: () -> Unit, onBlocked: () -> Unit) {
    // The screen recomposes on every emission, so the halt messages, the progress bar and the Done
    // effect below all follow the latest state.
    val state by viewModel.generationState.collectAsState()
    // System back calls the same onBlocked exit as the halt buttons, so back never simply pops to
    // the previous screen mid-run.
    BackHandler(onBack = onBlocked)
    // Keyed on Unit, this runs once each time the screen enters composition. The Idle check means
    // re-entering while a run is Loading or already Done does not start a second run.
    LaunchedEffect(Unit) {
        if (state is GenerationUiState.Idle) {
            viewModel.runPendingGeneration()
        }
    }
    // Keyed on the state itself, this restarts on every change. If the screen is composed while
    // the state is already Done, onDone fires immediately.
    LaunchedEffect(state) {
        if (state is GenerationUiState.Done) {
            onDone()
        }
    }
    Scaffold { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(
                    Brush.radialGradient(
                        colors = listOf(Color(0xFF33230F), Onyx),
                        radius = 1400f,
                    ),
                )
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // DailyCapReached and Blocked pass isError, so their text uses the theme's error
            // colour. The other two halt states use onBackground.
            when (val current = state) {
                is GenerationUiState.AccessUnavailable -> HaltMessage(
                    text = "खाते की जांच नहीं हो सकी — इंटरनेट जांचकर फिर कोशिश करें",
                    onClick = onBlocked,
                )

                is GenerationUiState.DailyCapReached -> HaltMessage(
                    text = "आज की सीमा (${current.dailyLimit} फोटो) में इतनी फोटो बाकी नहीं हैं — कम गहने चुनें या कल कोशिश करें",
                    onClick = onBlocked,
                    isError = true,
                )

                is GenerationUiState.InputRequired -> HaltMessage(
                    text = "फोटो फिर से चुनें और गहने की जानकारी पूरी करें",
                    onClick = onBlocked,
                )

                is GenerationUiState.Blocked -> HaltMessage(
                    text = stringResource(R.string.access_inactive_message),
                    onClick = onBlocked,
                    isError = true,
                )

                else -> {
                    // The safe cast gives null for Idle, Done or any other non-Loading state, so
                    // those states show the ring and captions without the bar.
                    val progress = current as? GenerationUiState.Loading
                    GoldSpinnerRing()
                    Text(
                        text = stringResource(R.string.generating_message),
                        modifier = Modifier.padding(top = 22.dp),
                        style = MaterialTheme.typography.titleMedium,
                        color = Color(0xFFFFEB99),
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                    )
                    ScreenCaption(
                        text = "गहनों को सही नाप और चमक के साथ पहनाया जा रहा है",
                        modifier = Modifier.padding(top = 8.dp),
                    )
                    // The total > 1 check hides the bar for single-item runs. It also rules out a
                    // zero total before the division below.
                    if (progress != null && progress.total > 1) {
                        Column(
                            modifier = Modifier
                                .padding(top = 22.dp)
                                .width(240.dp),
                            verticalArrangement = Arrangement.spacedBy(9.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // The fraction is current divided by total, so current 2 of total 5
                            // fills the bar to 0.4.
                            GoldProgress(progress.current.toFloat() / progress.total)
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                // The weight(1f) label takes all width left over after the
                                // counter, which pushes the counter to the row's right edge.
                                Text(
                                    text = "तैयार हो रही है",
                                    modifier = Modifier.weight(1f),
                                    color = MutedGold,
                                    fontSize = 10.sp,
                                    letterSpacing = 1.4.sp,
                                )
                                Text(
                                    text = "${progress.current} / ${progress.total}",
                                    color = MutedGold,
                                    fontSize = 10.sp,
                                    letterSpacing = 1.4.sp,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun GoldSpinnerRing() {
    // The angle climbs from 0 to 360 over 1500 ms and restarts. LinearEasing keeps the speed
    // constant, and because 360 and 0 are the same angle, the restart shows no jump.
    val transition = rememberInfiniteTransition(label = "ring")
    val rotation by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(1_500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "ringRotation",
    )
    // The outer 132 dp box centres three stacked layers: a radial glow, a faint outline ring and
    // the spinning indicator.
    Box(modifier = Modifier.size(132.dp), contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier
                .size(148.dp)
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            Gold.copy(alpha = 0.16f),
                            Gold.copy(alpha = 0f),
                        ),
                    ),
                ),
        )
        // This thin ring at 20% gold alpha stays still under the moving indicator and marks the
        // full circle.
        Box(
            modifier = Modifier
                .size(132.dp)
                .border(1.dp, Gold.copy(alpha = 0.20f), CircleShape),
        )
        // No progress value is passed, so the indicator runs its own indeterminate animation. The
        // rotate modifier adds the transition's angle on top of that motion.
        CircularProgressIndicator(
            modifier = Modifier
                .size(132.dp)
                .rotate(rotation),
            color = Color(0xFFFFEB99),
            strokeWidth = 2.5.dp,
            trackColor = Gold.copy(alpha = 0.12f),
        )
    }
}

/**
 * The Text and Button are emitted with no wrapping layout, so they land as siblings in the
 * caller's centred Column and stack there. isError defaults to false.
 */
@Composable
private fun HaltMessage(text: String, onClick: () -> Unit, isError: Boolean = false) {
    Text(
        text = text,
        color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onBackground,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyLarge,
    )
    // The container is transparent and the content padding is zero, so the button's look comes
    // from primaryAction and PillShape. The label sets Gold itself, which overrides the Onyx
    // content colour.
    Button(
        onClick = onClick,
        modifier = Modifier.padding(top = 20.dp).primaryAction(),
        contentPadding = PaddingValues(0.dp),
        shape = PillShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = Onyx,
        ),
    ) { Text(stringResource(R.string.back_to_home), color = Gold, fontWeight = FontWeight.Bold) }
}
