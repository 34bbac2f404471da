/*
 * Draws the sign-in screen and sends the entered credentials to the view model, then moves on only
 * when the view model's access state changes. It collects two flows from `AppViewModel`:
 * `accessState` drives the error text, the disabled state of the submit button and the navigation
 * callbacks, while `uiPreferences` is only handed to the display settings dialog. Username,
 * password and dialog visibility are local Compose state. The layout stacks a top row with a
 * settings button, a centred branding block with the sign-in card, and a bottom banner.
 * `signInErrorMessage` turns the error code carried by the `SignIn` state into a localized
 * message.
 */
package com.talletia.jewellerytryon.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talletia.jewellerytryon.R
import com.talletia.jewellerytryon.ui.theme.Cream
import com.talletia.jewellerytryon.ui.theme.CreamMuted
import com.talletia.jewellerytryon.ui.theme.Gold
import com.talletia.jewellerytryon.ui.theme.GoldShimmer
import com.talletia.jewellerytryon.ui.theme.Onyx
import com.talletia.jewellerytryon.ui.theme.OnyxSurface
import com.talletia.jewellerytryon.ui.theme.OnyxSurfaceRaised

/**
 * Clicking submit never navigates by itself; navigation happens only when `accessState` turns into
 * `Granted` or `Blocked`, so the caller's `onGranted` and `onBlocked` must be ready to run from an
 * effect.
 */
@Composable
fun LoginScreen(
    viewModel: AppViewModel,
    onGoToSignUp: () -> Unit,
    onGranted: () -> Unit,
    onBlocked: () -> Unit,
) {
    // Each new `accessState` value recomposes the screen, which re-derives `error`, `checking` and
    // the submit button's enabled flag.
    val state by viewModel.accessState.collectAsState()
    // `ui` is read only to seed the display settings dialog with the current preferences.
    val ui by viewModel.uiPreferences.collectAsState()
    // Plain `remember` keeps the typed text across recompositions, but the text resets when this
    // screen leaves composition or the activity is recreated.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Controls whether the dialog at the bottom of this function is composed.
    var showDisplaySettings by remember { mutableStateOf(false) }

    // The effect restarts whenever `state` changes, so each callback fires once per transition
    // into `Granted` or `Blocked`. It does not fire on unrelated recompositions such as typing.
    // Any other state does nothing here.
    LaunchedEffect(state) {
        when (state) {
            is AccessUiState.Granted -> onGranted()
            is AccessUiState.Blocked -> onBlocked()
            else -> Unit
        }
    }

    // Only the `SignIn` state carries an error. While checking, `error` is null, so a previous
    // message disappears until a new `SignIn` state arrives.
    val error = (state as? AccessUiState.SignIn)?.error
    // While a check is in progress the submit button is disabled, which prevents overlapping
    // sign-in requests.
    val checking = state is AccessUiState.Checking

    // `SpaceBetween` pins the settings row to the top, the banner to the bottom, and leaves the
    // branding and card block in between.
    Scaffold { inner ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This only sets the flag. The dialog itself is composed outside the `Scaffold`,
                // below the layout.
                FilledTonalButton(
                    onClick = { showDisplaySettings = true },
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.filledTonalButtonColors(
                        containerColor = OnyxSurfaceRaised,
                    ),
                    border = BorderStroke(1.dp, Gold.copy(alpha = 0.5f)),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
                ) {
                    // The content description is null because the "Display" text next to the icon
                    // already labels the button.
                    Icon(Icons.Default.Settings, null, modifier = Modifier.size(13.dp), tint = GoldShimmer)
                    Spacer(Modifier.width(4.dp))
                    Text("Display", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Medium, color = GoldShimmer)
                }
            }

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // `clip` runs before `background`, so the fill is circular. The border uses the
                // same `CircleShape`, with a three-stop gradient ending in a fixed colour.
                Box(
                    modifier = Modifier
                        .size(72.dp)
                        .clip(CircleShape)
                        .background(OnyxSurfaceRaised)
                        .border(2.dp, Brush.linearGradient(listOf(GoldShimmer, Gold, Color(0xFF5A4418))), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = "👑", fontSize = 36.sp)
                }
                Spacer(Modifier.height(14.dp))
                Text(
                    text = stringResource(R.string.app_name),
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = GoldShimmer,
                )
                Text(
                    text = stringResource(R.string.app_tagline),
                    style = MaterialTheme.typography.bodyLarge,
                    color = CreamMuted,
                    modifier = Modifier.padding(top = 4.dp),
                )
                Spacer(Modifier.height(24.dp))

                // The card's border fades from semi-transparent `Gold` at the top to a fixed
                // colour at the bottom.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(containerColor = OnyxSurface),
                    border = BorderStroke(
                        1.5.dp,
                        Brush.verticalGradient(listOf(Gold.copy(alpha = 0.6f), Color(0xFF2C2219))),
                    ),
                ) {
                    Column(
                        modifier = Modifier.padding(22.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        Text(
                            text = stringResource(R.string.sign_in_title),
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                            color = Gold,
                        )
                        OutlinedTextField(
                            value = username,
                            onValueChange = { username = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(stringResource(R.string.sign_in_username_label)) },
                            singleLine = true,
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = Cream,
                                unfocusedTextColor = Cream,
                                focusedBorderColor = Gold,
                                unfocusedBorderColor = Gold.copy(alpha = 0.4f),
                                focusedLabelColor = Gold,
                            ),
                        )
                        // `PasswordVisualTransformation` only masks what is drawn. The unmasked
                        // `password` stays in state and is passed as-is to `submitSignIn`.
                        OutlinedTextField(
                            value = password,
                            onValueChange = { password = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(stringResource(R.string.sign_in_password_label)) },
                            singleLine = true,
                            visualTransformation = PasswordVisualTransformation(),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = Cream,
                                unfocusedTextColor = Cream,
                                focusedBorderColor = Gold,
                                unfocusedBorderColor = Gold.copy(alpha = 0.4f),
                                focusedLabelColor = Gold,
                            ),
                        )
                        // The message row is composed only when the current state carries an
                        // error, so the card's height grows when a failure appears.
                        if (error != null) {
                            Text(
                                text = signInErrorMessage(error),
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        }
                        // Both fields must contain non-whitespace text and no check may be
                        // running. For example, username "a" with password "   " gives false, and
                        // both filled while `Checking` also gives false.
                        val canSubmit = username.isNotBlank() && password.isNotBlank() && !checking
                        // The values are sent untrimmed, so leading or trailing spaces reach the
                        // view model unchanged.
                        Button(
                            onClick = { viewModel.submitSignIn(username, password) },
                            enabled = canSubmit,
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 52.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Gold,
                                contentColor = Onyx,
                            ),
                        ) {
                            Text(stringResource(R.string.sign_in_submit), fontWeight = FontWeight.Bold)
                        }
                        // The sign-up callback is invoked directly, without checking or clearing
                        // the fields typed here.
                        TextButton(onClick = onGoToSignUp, modifier = Modifier.fillMaxWidth()) {
                            Text(stringResource(R.string.go_to_sign_up), color = GoldShimmer)
                            }
                    }
                }
            }

            // A 999.dp corner radius is larger than half of any plausible height, so both ends of
            // the box round fully into a pill.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(OnyxSurfaceRaised)
                    .border(1.dp, Gold.copy(alpha = 0.25f), RoundedCornerShape(999.dp))
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            ) {
                // This text is hard-coded rather than read from string resources, so it does not
                // change with the device locale.
                Text(
                    text = "\ud83c\uddee\ud83c\uddf3 \u092d\u093e\u0930\u0924 \u0915\u0947 \u091c\u094d\u0935\u0947\u0932\u0930\u094d\u0938 \u0915\u093e \u0935\u093f\u0936\u094d\u0935\u0938\u0928\u0940\u092f AI \u091f\u094d\u0930\u093e\u092f\u0932 \u0910\u092a",
                    style = MaterialTheme.typography.labelLarge,
                    color = CreamMuted,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }

    // Selections are forwarded straight to the view model's setters. Dismissing clears the flag,
    // which removes the dialog from composition.
    if (showDisplaySettings) {
        DisplaySettingsDialog(
            currentPreferences = ui,
            onPresetSelected = viewModel::setAgePreset,
            onFontScaleChanged = viewModel::setFontScale,
            onDismiss = { showDisplaySettings = false },
        )
    }
}

@Composable
private fun signInErrorMessage(error: String?): String = when (error) {
    "invalid_credentials" -> stringResource(R.string.sign_in_invalid_credentials)
    "no_internet" -> stringResource(R.string.sign_in_no_internet)
    else -> stringResource(R.string.sign_in_generic_error)
}
