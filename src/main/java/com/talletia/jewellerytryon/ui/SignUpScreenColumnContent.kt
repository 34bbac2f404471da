/*
 * Draws the shop verification section of the sign-up screen: a heading, a note, and two outlined
 * buttons, one for the GPS location and one for a photo. Each button first checks its runtime
 * permission. If it is granted, the location button fetches on the passed coroutine scope and the
 * photo button starts the camera launcher; otherwise each button only launches its permission
 * request. The caller owns all three state holders: this code writes verificationLocation and
 * pendingPhotoUri, and reads verificationPhotoUri only to pick a border colour.
 */
package com.talletia.jewellerytryon.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat

import com.talletia.jewellerytryon.data.ImageCaptureUtils
import com.talletia.jewellerytryon.data.ShopLocation
import com.talletia.jewellerytryon.ui.theme.CreamMuted
import com.talletia.jewellerytryon.ui.theme.Gold
import com.talletia.jewellerytryon.ui.theme.StatusReadyGreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Declared on ColumnScope so it can only be called inside a caller's Column; it adds one inner
 * Column with 12 dp padding and 8 dp gaps between children.
 */
@Composable
internal fun ColumnScope.SignUpScreenColumnContent(
    context: Context,
    coroutineScope: CoroutineScope,
    locationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    photoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    verificationLocation: MutableState<ShopLocation?>,
    verificationPhotoUri: MutableState<Uri?>,
    pendingPhotoUri: MutableState<Uri?>,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        modifier = Modifier.padding(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Text(
                "\uD83D\uDCCD दुकान की पहचान सत्यापन",
                color = Gold,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
            )
        }

        Text(
            "सुरक्षा व प्रामाणिकता के लिए दुकान की GPS लोकेशन और बोर्ड की एक तस्वीर ली जाती है।",
            style = MaterialTheme.typography.bodySmall,
            color = CreamMuted,
        )

        OutlinedButton(
            onClick = {
                if (hasLocationPermission(context)) {
                    // Runs the suspend fetch on the caller's scope because the click handler
                    // cannot suspend; the state is written when the fetch finishes.
                    coroutineScope.launch { fetchCurrentShopLocation(context, verificationLocation) }
                } else {
                    // This branch only requests the permission and fetches nothing.
                    locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                }
            },
            shape = RoundedCornerShape(8.dp),
            border = BorderStroke(
                1.dp,
                if (verificationLocation.value != null) StatusReadyGreen else Gold.copy(alpha = 0.6f),
            ),
            modifier = Modifier.fillMaxWidth(),
        ) {
            VerificationLocationLabel(verificationLocation)
        }

        OutlinedButton(
            onClick = {
                val granted = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.CAMERA,
                ) == PackageManager.PERMISSION_GRANTED
                if (granted) {
                    // Remember the capture target so the camera result can be attached to it
                    val uri = ImageCaptureUtils.createImageCaptureUri(context)
                    pendingPhotoUri.value = uri
                    photoLauncher.launch(uri)
                } else {
                    // Without the permission no capture URI is created, and pendingPhotoUri keeps
                    // its previous value.
                    cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                }
            },
            shape = RoundedCornerShape(8.dp),
            border = BorderStroke(
                1.dp,
                if (verificationPhotoUri.value != null) StatusReadyGreen else Gold.copy(alpha = 0.6f),
            ),
            modifier = Modifier.fillMaxWidth(),
        ) {
            VerificationPhotoLabel(verificationPhotoUri)
        }
    }
}
