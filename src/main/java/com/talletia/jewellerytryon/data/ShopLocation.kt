package com.talletia.jewellerytryon.data

/** A GPS point of the shop, in degrees. */
data class ShopLocation(val latitude: Double, val longitude: Double)
