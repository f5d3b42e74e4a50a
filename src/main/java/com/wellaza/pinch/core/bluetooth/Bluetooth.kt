/*
 * Returns the system Bluetooth adapter only while the radio is fully on; otherwise, or on any
 * failure, returns null.
 */
package com.wellaza.pinch.core.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import com.wellaza.pinch.core.logfacade.PinchLog

fun Context.getBluetoothAdapter() : BluetoothAdapter? {
    return try {
        (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager)
            .adapter
            .takeIf { it.isBluetoothOn() }
    } catch (ex: Exception) {
        // Any failure is logged and turned into null, so callers check a single result.
        PinchLog.warning("ctx", "Exception thrown while accessing bluetooth: ${ex.message}")
        null
    }
}

fun BluetoothAdapter.isBluetoothOn() : Boolean = this.isEnabled && this.state == BluetoothAdapter.STATE_ON
