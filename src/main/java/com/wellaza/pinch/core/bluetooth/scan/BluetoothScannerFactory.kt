/*
 * Picks a ScanController for the running Android version. Oreo and above get OreoBluetoothScanner,
 * and Lollipop up to Oreo get LollipopBluetoothScanner. Older versions, a missing adapter or a
 * missing LE scanner get an EmptyBluetoothScanner that carries the reason. Settings come from
 * ScanSettingsFactory, using the SDK level, the manufacturer and offloaded batching support.
 */
package com.wellaza.pinch.core.bluetooth.scan

import android.os.Build
import com.wellaza.pinch.core.api.PinchApi
import com.wellaza.pinch.core.bluetooth.getBluetoothAdapter

class BluetoothScannerFactory {

    fun createScanner(): ScanController {
        return try {
            when {
                // The Oreo check must come first, because every Oreo device also passes the
                // Lollipop check.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> createOreoScanner()
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> createLollipopScanner()
                else -> EmptyBluetoothScanner("Pinch Sodium does not support bluetooth scanning on Android < 5.0 (Current: ${Build.VERSION.SDK_INT})")
            }
        } catch (e: SecurityException) {
            EmptyBluetoothScanner("Failed to create BLE scanner. Security exception was thrown: ${e.message}")
        }
    }

    private fun createOreoScanner(): ScanController {
        val adapter = PinchApi.instance.context.getBluetoothAdapter()
        // The platform returns a null bluetoothLeScanner while Bluetooth is off, so a device with
        // Bluetooth disabled at creation time gets the empty scanner.
        return if (adapter == null || adapter.bluetoothLeScanner == null)  {
            EmptyBluetoothScanner("Failed to create BLE scanner")
        } else {
            val settings = ScanSettingsFactory(Build.VERSION.SDK_INT, Build.MANUFACTURER, adapter.isOffloadedScanBatchingSupported).create()
            OreoBluetoothScanner(settings)
        }
    }

    private fun createLollipopScanner(): ScanController {
        val adapter = PinchApi.instance.context.getBluetoothAdapter()
        return if (adapter == null || adapter.bluetoothLeScanner == null)  {
            EmptyBluetoothScanner("Failed to create BLE scanner")
        } else {
            val settings = ScanSettingsFactory(Build.VERSION.SDK_INT, Build.MANUFACTURER, adapter.isOffloadedScanBatchingSupported).create()
            LollipopBluetoothScanner(settings)
        }
    }

}
