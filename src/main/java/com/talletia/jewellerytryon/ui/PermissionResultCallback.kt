package com.talletia.jewellerytryon.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.talletia.jewellerytryon.data.ImageCaptureUtils

class PermissionResultCallback(
    private val context: Context,
    private val state: MutableState<*>,
    private val launcher: ManagedActivityResultLauncher<*, *>,
    private val otherLauncher: ManagedActivityResultLauncher<*, *>,
    private val otherState: MutableState<*>,
    private val thirdState: MutableState<*>
) : (Boolean) -> Unit { 
        /**
         * Hands the granted flag to onPermissionResult together with every launcher and state
         * captured at construction, in constructor order.
         */
        override fun invoke(p1: Boolean) = 
                    onPermissionResult(context, state, launcher, otherLauncher, otherState,
                                   thirdState, p1)
    }

/**
 * Camera permission result of the home screen. When granted, a capture uri is made and kept, and
 * the camera for the pending [CaptureTarget] in [state] is launched: [launcher] with [otherState]
 * for the customer, [otherLauncher] with [thirdState] for a jewellery piece.
 */
@Suppress("UNCHECKED_CAST")
internal fun onPermissionResult(
    context: Context,
    state: MutableState<*>,
    launcher: ManagedActivityResultLauncher<*, *>,
    otherLauncher: ManagedActivityResultLauncher<*, *>,
    otherState: MutableState<*>,
    thirdState: MutableState<*>,
    granted: Boolean,
) {
    if (!granted) return
    val uri = ImageCaptureUtils.createImageCaptureUri(context)
    val forCustomer = state.value == CaptureTarget.CUSTOMER
    ((if (forCustomer) otherState else thirdState) as MutableState<Uri?>).value = uri
    ((if (forCustomer) launcher else otherLauncher) as ManagedActivityResultLauncher<Uri, Boolean>).launch(uri)
}
