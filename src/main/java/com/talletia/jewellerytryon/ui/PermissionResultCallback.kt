package com.talletia.jewellerytryon.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.talletia.jewellerytryon.data.ImageCaptureUtils

class PermissionResultCallback(
    private val context: Context,
    private val captureTarget: MutableState<*>,
    private val customerCamera: ManagedActivityResultLauncher<*, *>,
    private val jewelleryCamera: ManagedActivityResultLauncher<*, *>,
    private val pendingCustomerUri: MutableState<*>,
    private val pendingJewelleryUri: MutableState<*>
) : (Boolean) -> Unit { 
        /**
         * Hands the granted flag to onPermissionResult together with every launcher and state
         * captured at construction, in constructor order.
         */
        override fun invoke(granted: Boolean) = 
                    onPermissionResult(context, captureTarget, customerCamera, jewelleryCamera, pendingCustomerUri,
                                   pendingJewelleryUri, granted)
    }

/**
 * Camera permission result of the home screen. When granted, a capture uri is made and kept, and
 * the camera for the pending [CaptureTarget] in [captureTarget] is launched: [customerCamera] with
 * [pendingCustomerUri] for the customer, [jewelleryCamera] with [pendingJewelleryUri] for a piece.
 */
@Suppress("UNCHECKED_CAST")
internal fun onPermissionResult(
    context: Context,
    captureTarget: MutableState<*>,
    customerCamera: ManagedActivityResultLauncher<*, *>,
    jewelleryCamera: ManagedActivityResultLauncher<*, *>,
    pendingCustomerUri: MutableState<*>,
    pendingJewelleryUri: MutableState<*>,
    granted: Boolean,
) {
    if (!granted) return
    val uri = ImageCaptureUtils.createImageCaptureUri(context)
    val forCustomer = captureTarget.value == CaptureTarget.CUSTOMER
    ((if (forCustomer) pendingCustomerUri else pendingJewelleryUri) as MutableState<Uri?>).value = uri
    ((if (forCustomer) customerCamera else jewelleryCamera) as ManagedActivityResultLauncher<Uri, Boolean>).launch(uri)
}
