package com.talletia.jewellerytryon.ui

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

class PermissionResultCallback(
    private val context: Context,
    private val state: MutableState<*>,
    private val launcher: ManagedActivityResultLauncher<*, *>,
    private val otherLauncher: ManagedActivityResultLauncher<*, *>,
    private val otherState: MutableState<*>,
    private val thirdState: MutableState<*>
) : (Boolean) -> Any? { 
        /**
         * Hands the granted flag to onPermissionResult together with every launcher and state
         * captured at construction, in constructor order.
         */
        override fun invoke(p1: Boolean) = 
                    onPermissionResult(context, state, launcher, otherLauncher, otherState,
                                   thirdState, p1)
    }
