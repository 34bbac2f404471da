package com.talletia.jewellerytryon.ui

/** What the sign-up screen submits; location and photo are null until captured. */
data class SignUpForm(
    val username: String,
    val password: String,
    val confirmPassword: String,
    val phone: String,
    val shopName: String,
    val shopLatitude: Double?,
    val shopLongitude: Double?,
    val shopPhotoUri: String?,
)
