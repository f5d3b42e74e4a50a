/*
 * Runtime permission checks; before Android M, permissions were granted at install, so location
 * counts as held.
 */
package com.wellaza.pinch.core.bluetooth

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Fine location is required; coarse location alone gives false.
 */
fun Context.hasLocationPermission() =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.M  ||
    hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)

fun Context.hasPermission(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}
