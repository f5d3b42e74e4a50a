package com.wellaza.pinch.core.scan

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanRecord

/**
 * convenience, immutable version of [ScanResult] which is mutable.
 */
class PinchScanResult(
    val device: BluetoothDevice,
    val rssi: Int,
    val timestampNanos: Long,
    val scanRecord: ScanRecord,
)
