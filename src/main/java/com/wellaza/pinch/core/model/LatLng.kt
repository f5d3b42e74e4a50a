package com.wellaza.pinch.core.model

/** A point in degrees. */
data class LatLng(val latitude: Double, val longitude: Double)
