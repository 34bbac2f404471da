/*
 * Shows a waiting screen while the view model checks cached access, then hands control to one of
 * three navigation callbacks. The access state is collected as Compose state, so each new value
 * recomposes the screen and restarts the routing effect. The check starts once, on first
 * composition, and routing follows whatever state it produces. The rest of the code only draws a
 * spinning gold indicator with a crown badge and two lines of text.
 */
package com.talletia.jewellerytryon.ui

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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talletia.jewellerytryon.R
import com.talletia.jewellerytryon.ui.theme.GoldRule
import com.talletia.jewellerytryon.ui.theme.Gold
import com.talletia.jewellerytryon.ui.theme.MutedGold
import com.talletia.jewellerytryon.ui.theme.Onyx
import com.talletia.jewellerytryon.ui.theme.OnyxSurface

@Composable
fun GateScreen(
    viewModel: AppViewModel,
    onSignInNeeded: () -> Unit,
    onGranted: () -> Unit,
    onBlocked: () -> Unit,
) {
    val state by viewModel.accessState.collectAsState()

    // Keyed on Unit, so the check runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.checkCachedAccess() }
    // Keyed on state, so this restarts only when the value changes; an equal value emitted again
    // does not fire a callback twice. The callbacks are not keys, so each run uses the lambdas
    // from the composition that started it.
    LaunchedEffect(state) {
        // Any other state, such as a pending one, leaves the user on this screen.
        when (state) {
            is AccessUiState.SignIn -> onSignInNeeded()
            is AccessUiState.Granted -> onGranted()
            is AccessUiState.Blocked -> onBlocked()
            else -> {}
        }
    }

    val spin = rememberInfiniteTransition(label = "gate")
    // A linear 1400 ms tween restarting at 0 gives one full turn every 1.4 s at constant speed;
    // for example, 700 ms in, the angle is 180°. This rotation is applied on top of the
    // indeterminate indicator's own animation.
    val rotation by spin.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(1400, easing = LinearEasing), RepeatMode.Restart),
        label = "gateRotation",
    )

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
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The 88 dp box stacks the indicator and a centred 58 dp disc, leaving a 15 dp ring
            // ((88 − 58) / 2) where the arc shows.
            Box(Modifier.size(88.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(
                    modifier = Modifier.size(88.dp).rotate(rotation),
                    color = Color(0xFFFFEB99),
                    strokeWidth = 2.5.dp,
                    trackColor = Gold.copy(alpha = 0.12f),
                )
                // Clip comes before background so the fill is round, and the border uses the same
                // CircleShape to follow that edge.
                Box(
                    modifier = Modifier
                        .size(58.dp)
                        .clip(CircleShape)
                        .background(OnyxSurface)
                        .border(1.dp, Gold.copy(alpha = 0.3f), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("👑", fontSize = 24.sp)
                }
            }
            Text(
                text = stringResource(R.string.access_verifying),
                modifier = Modifier.padding(top = 22.dp),
                color = Color(0xFFFFEB99),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            GoldRule(Modifier.padding(top = 14.dp), width = 180)
            Text(
                text = stringResource(R.string.app_tagline),
                modifier = Modifier.padding(top = 14.dp),
                color = MutedGold,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.6.sp,
            )
        }
    }
}
