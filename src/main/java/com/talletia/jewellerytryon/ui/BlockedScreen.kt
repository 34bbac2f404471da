/*
 * Shows a screen while access is inactive, offering a recheck and a sign-out. It watches
 * viewModel.accessState, and when that state becomes Granted or SignIn the effect calls onGranted
 * or onSignedOut. The buttons only ask the view model to change state. Leaving the screen always
 * follows from the resulting state change, never from the click itself.
 */
package com.talletia.jewellerytryon.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talletia.jewellerytryon.R
import com.talletia.jewellerytryon.ui.theme.ErrorRed
import com.talletia.jewellerytryon.ui.theme.Gold
import com.talletia.jewellerytryon.ui.theme.Onyx
import com.talletia.jewellerytryon.ui.theme.PillShape
import com.talletia.jewellerytryon.ui.theme.primaryAction
import com.talletia.jewellerytryon.ui.theme.secondaryAction

@Composable
fun BlockedScreen(viewModel: AppViewModel, onGranted: () -> Unit, onSignedOut: () -> Unit) {
    // collectAsState triggers a recomposition, and so a new effect key, each time the view model
    // emits a different access state.
    val accessState by viewModel.accessState.collectAsState()
    // Keyed on accessState, so the effect restarts on every change and also runs on first
    // composition. If the state is already Granted or SignIn when the screen appears, it navigates
    // away at once. Any other state keeps the user here.
    LaunchedEffect(accessState) {
        when (accessState) {
            is AccessUiState.Granted -> onGranted()
            is AccessUiState.SignIn -> onSignedOut()
            else -> Unit
        }
    }
    // Scaffold insets are applied before the gradient, so the background is drawn inside them. The
    // later 24.dp padding spaces only the content.
    Scaffold { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).background(Brush.radialGradient(listOf(Color(0xFF33230F), Onyx), radius = 1400f)).padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The clip and the border use the same 17.dp rounded shape, so the tinted fill and its
            // outline line up.
            Box(
                Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(17.dp))
                    .background(ErrorRed.copy(alpha = 0.09f))
                    .border(1.dp, ErrorRed.copy(alpha = 0.32f), RoundedCornerShape(17.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Text("\uD83D\uDD12", fontSize = 23.sp)
            }
            Text(
                stringResource(R.string.access_inactive_message),
                Modifier.padding(top = 18.dp).widthIn(max = 320.dp),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp,
            )
            // recheckAccess does not navigate by itself. The screen is left only if the view model
            // then emits Granted, which the effect reacts to. The transparent container and zero
            // content padding leave the look to primaryAction.
            Button(
                onClick = { viewModel.recheckAccess() },
                modifier = Modifier.padding(top = 22.dp).widthIn(max = 300.dp).primaryAction(),
                shape = PillShape,
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                contentPadding = PaddingValues(0.dp),
            ) { Text(stringResource(R.string.access_recheck), color = Gold, fontWeight = FontWeight.Bold) }
            // Sign-out likewise reaches onSignedOut only through the effect, once the state
            // becomes SignIn.
            TextButton(
                onClick = { viewModel.signOut() },
                modifier = Modifier.padding(top = 4.dp).widthIn(max = 300.dp).secondaryAction(),
                shape = PillShape,
            ) { Text(stringResource(R.string.sign_out)) }
        }
    }
}
