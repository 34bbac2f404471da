/*
 * Runs the sign-up screen. It collects shop name, phone, username and password twice, plus an
 * optional shop GPS location and shop photo, and sends them to AppViewModel.checkAccessOnline as
 * one SignUpForm. What the screen shows comes from viewModel.accessState. Checking disables every
 * input and shows a spinner, SignUp may carry an error code that signUpErrorMessage turns into
 * text, and SignUpSuccess calls onSignedUp. The location and photo steps go through permission
 * launchers first. For the photo, camera permission leads to a new capture URI, then TakePicture,
 * and the URI is copied into verificationPhotoUri only once the camera reports a save.
 */
package com.talletia.jewellerytryon.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.talletia.jewellerytryon.R
import com.talletia.jewellerytryon.data.ImageCaptureUtils
import com.talletia.jewellerytryon.data.ShopLocation
import com.talletia.jewellerytryon.ui.theme.CreamMuted
import com.talletia.jewellerytryon.ui.theme.Gold
import com.talletia.jewellerytryon.ui.theme.GoldShimmer
import com.talletia.jewellerytryon.ui.theme.OnyxSurface
import com.talletia.jewellerytryon.ui.theme.OnyxSurfaceRaised
import kotlinx.coroutines.launch

/**
 * Keeps form text in local Compose state and keeps all progress and error state in AppViewModel,
 * so the view model alone decides success or failure.
 */
@Composable
fun SignUpScreen(
    viewModel: AppViewModel,
    onGoToSignIn: () -> Unit,
    onSignedUp: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A single observed value drives three things below: the loading flag, the error text and
    // navigation on success.
    val accessState by viewModel.accessState.collectAsState()

    // remember keeps these values across recompositions but not across configuration changes, so
    // for example a rotation clears what was typed.
    var shopName by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    // These three are kept as MutableState holders rather than delegated vars, so the holders
    // themselves can be passed to captureVerificationLocation and SignUpScreenColumnContent.
    val verificationLocation = remember { mutableStateOf<ShopLocation?>(null) }
    val verificationPhotoUri = remember { mutableStateOf<Uri?>(null) }
    // Holds the URI given to the camera until the capture result arrives. A cancelled capture
    // therefore leaves any earlier verificationPhotoUri unchanged.
    val pendingPhotoUri = remember { mutableStateOf<Uri?>(null) }

    // If permission is denied, nothing happens. If granted, location capture runs in the
    // composition's coroutine scope, which is cancelled if this screen leaves composition.
    val locationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            scope.launch { captureVerificationLocation(context, verificationLocation) }
        }
    }

    // TakePicture reports true only when the image was written to the launched URI, and only then
    // is the pending URI promoted.
    val photoLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { saved ->
        if (saved) verificationPhotoUri.value = pendingPhotoUri.value
    }

    // Each granted request makes a fresh capture URI. It is stored in pendingPhotoUri before
    // launching, because the photo callback receives only a boolean, not the URI.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            val uri = ImageCaptureUtils.createImageCaptureUri(context)
            pendingPhotoUri.value = uri
            photoLauncher.launch(uri)
        }
    }

    // Keyed on accessState, so the effect restarts on every new state and calls onSignedUp when
    // the state becomes SignUpSuccess.
    LaunchedEffect(accessState) {
        if (accessState is AccessUiState.SignUpSuccess) onSignedUp()
    }

    // Only the SignUp state carries an error code, so in every other state no error line is shown.
    val error = (accessState as? AccessUiState.SignUp)?.error
    // While Checking, all five fields and both buttons are disabled, which prevents edits and
    // duplicate submissions mid-request.
    val loading = accessState is AccessUiState.Checking

    Scaffold { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                Modifier
                    .size(60.dp)
                    .clip(CircleShape)
                    .background(OnyxSurfaceRaised)
                    .border(2.dp, Gold, CircleShape),
                contentAlignment = Alignment.Center,
            ) { Text("🪔", fontSize = 28.sp) }
            Text(
                stringResource(id = R.string.sign_up_title),
                style = MaterialTheme.typography.titleLarge,
                color = GoldShimmer,
                fontWeight = FontWeight.Bold,
            )
            Text("✨ 30 दिन का मुफ़्त ट्रायल शुरू करें", color = CreamMuted, style = MaterialTheme.typography.labelLarge)

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = OnyxSurface),
                border = BorderStroke(1.dp, Gold.copy(alpha = 0.35f)),
            ) {
                Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    // The error code from the view model is shown above the fields and mapped to
                    // text by signUpErrorMessage.
                    error?.let {
                        Text(
                            signUpErrorMessage(it),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }

                    OutlinedTextField(
                        value = shopName,
                        onValueChange = { shopName = it; viewModel.clearAccessError() },
                        label = { Text(stringResource(id = R.string.sign_up_shop_name_label)) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !loading,
                        singleLine = true,
                    )

                    OutlinedTextField(
                        value = phone,
                        onValueChange = {
                            phone = it.filter { c -> c.isDigit() }.take(10)
                            viewModel.clearAccessError()
                        },
                        label = { Text(stringResource(id = R.string.sign_up_phone_label)) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !loading,
                        singleLine = true,
                    )

                    OutlinedTextField(
                        value = username,
                        onValueChange = { username = it; viewModel.clearAccessError() },
                        label = { Text(stringResource(id = R.string.sign_up_username_label)) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !loading,
                        singleLine = true,
                    )

                    // PasswordVisualTransformation only masks what is drawn. The password state
                    // and the submitted value stay the typed text.
                    OutlinedTextField(
                        value = password,
                        onValueChange = { password = it; viewModel.clearAccessError() },
                        label = { Text(stringResource(id = R.string.sign_up_password_label)) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !loading,
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                    )

                    OutlinedTextField(
                        value = confirmPassword,
                        onValueChange = { confirmPassword = it; viewModel.clearAccessError() },
                        label = { Text(stringResource(id = R.string.sign_up_confirm_password_label)) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !loading,
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                    )

                    // The location and photo section receives the same launchers and state
                    // holders, so captures started there land in the values this screen submits.
                    SignUpScreenColumnContent(
                        context, scope, locationPermissionLauncher, photoLauncher, cameraPermissionLauncher,
                        verificationLocation, verificationPhotoUri, pendingPhotoUri,
                    )

                    // Only username and shopName are trimmed, while passwords and phone go as
                    // entered. Latitude, longitude and photo are null if never captured. The photo
                    // URI is sent as a string.
                    Button(
                        onClick = {
                            viewModel.checkAccessOnline(
                                form = SignUpForm(
                                    username = username.trim(),
                                    password = password,
                                    confirmPassword = confirmPassword,
                                    phone = phone,
                                    shopName = shopName.trim(),
                                    shopLatitude = verificationLocation.value?.latitude,
                                    shopLongitude = verificationLocation.value?.longitude,
                                    shopPhotoUri = verificationPhotoUri.value?.toString(),
                                ),
                                context = context,
                            )
                        },
                        enabled = !loading,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // The spinner sits inside the button next to its label for as long as the
                        // state is Checking.
                        if (loading) {
                            CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(20.dp), color = MaterialTheme.colorScheme.onPrimary)
                            Spacer(Modifier.width(8.dp))
                        }
                        Text(stringResource(id = R.string.sign_up_submit))
                    }
                    TextButton(onClick = onGoToSignIn, enabled = !loading) {
                        Text(stringResource(id = R.string.go_to_sign_in))
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
        }
    }
}

/**
 * Returns true if either the fine or the coarse location permission is granted, so approximate
 * location alone also counts.
 */
internal fun hasLocationPermission(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

/**
 * Composable because stringResource needs a composition. Most codes map to string resources, and
 * "no_internet" reuses the sign-in message. "photo" and "location" return literal text instead of
 * a resource. Any unknown code falls back to the generic sign-in error.
 */
@Composable
private fun signUpErrorMessage(code: String): String = when (code) {
    "shop_name" -> stringResource(id = R.string.sign_up_error_shop_name)
    "password_length" -> stringResource(id = R.string.sign_up_error_password_length)
    "username_taken" -> stringResource(id = R.string.sign_up_error_username_taken)
    "phone_taken" -> stringResource(id = R.string.sign_up_error_phone_taken)
    "username" -> stringResource(id = R.string.sign_up_error_username)
    "phone" -> stringResource(id = R.string.sign_up_error_phone)
    "photo" -> "दुकान के बाहर की फोटो लें"
    "no_internet" -> stringResource(id = R.string.sign_in_no_internet)
    "password_mismatch" -> stringResource(id = R.string.sign_up_error_password_mismatch)
    "location" -> "दुकान की GPS लोकेशन लें"
    else -> stringResource(id = R.string.sign_in_generic_error)
}
