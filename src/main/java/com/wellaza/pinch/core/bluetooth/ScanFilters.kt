package com.wellaza.pinch.core.bluetooth

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.os.ParcelUuid
import com.wellaza.pinch.core.scan.PinchScanResult
import java.util.UUID

fun ScanFilter.Builder.eddystoneTlmFilter() : ScanFilter {
    // Only the frame type and version are matched; the mask zeroes every telemetry field.
    val serviceData : ByteArray = byteArrayOf(
        0x20, // Frame Type (Unencrypted TLM)
        0x00, // TLM Version
        0x00, 0x00, // Battery voltage, 1mV/bit
        0x00, 0x00, // Beacon temperature
        0x00, 0x00, 0x00, 0x00, // Advertising PDU count
        0x00, 0x00, 0x00, 0x00  // Time since power-on or reboot
    )

    val serviceDataMask : ByteArray = byteArrayOf(
        0xff.toByte(), // Frame Type (Unencrypted TLM)
        0xff.toByte(), // TLM Version
        0x00, 0x00, // Battery voltage, 1mV/bit
        0x00, 0x00, // Beacon temperature
        0x00, 0x00, 0x00, 0x00, // Advertising PDU count
        0x00, 0x00, 0x00, 0x00  // Time since power-on or reboot
    )
    // Service data is keyed by the same UUID the filter requires.
    val serviceUuid = ParcelUuid.fromString("0000feaa-0000-1000-8000-00805f9b34fb")
    setServiceUuid(serviceUuid)
    setServiceData(serviceUuid, serviceData, serviceDataMask)
    return build()
}

fun ScanFilter.Builder.iBeaconFilter(uuid: UUID? = null, major: Int? = null, minor: Int? = null) : ScanFilter {
    // Layout: type and length at 0-1, UUID 2-17, major 18-19, minor 20-21, power 22. The mask must
    // end up the same 23 bytes long.
    val manufacturerData = ByteArray(23)
    var manufacturerDataMask = byteArrayOf(0x00, 0x00) // Beacon type and data length

    // 16 byte UUID
    if(uuid == null) {
        // A null argument leaves its bytes unmatched.
        manufacturerDataMask += byteArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
    } else {
        manufacturerDataMask += ByteArray(16) { 0xff.toByte() }

        System.arraycopy(ByteConverter.toBytes(uuid), 0, manufacturerData, 2, 16)
    }

    // Major
    if(major == null) {
        manufacturerDataMask += byteArrayOf(0, 0)
    } else {
        manufacturerDataMask += byteArrayOf(0xff.toByte(), 0xff.toByte())

        System.arraycopy(ByteConverter.toBytes(major), 0, manufacturerData, 18, 2)
    }

    // Minor, followed by the power byte
    if(minor == null) {
        manufacturerDataMask += byteArrayOf(0, 0, 0)
    } else {
        manufacturerDataMask += byteArrayOf(0xff.toByte(), 0xff.toByte(), 0)

        System.arraycopy(ByteConverter.toBytes(minor), 0, manufacturerData, 20, 2)
    }

    setManufacturerData(0x4C, manufacturerData, manufacturerDataMask) // iBeacon
    return build()
}

/**
 * What the SDK scans for: iBeacons of its own UUID and Eddystone telemetry.
 */
fun beaconScanFilters(): List<ScanFilter> = listOf(
    ScanFilter.Builder().iBeaconFilter(UUID.fromString("55FF336E-DF4B-46C5-A49D-7403A537A108")),
    ScanFilter.Builder().eddystoneTlmFilter()
)

/**
 * Throws when the result carries no scan record.
 */
fun ScanResult.toPinchScanResult() = PinchScanResult(
        this.device,
        this.rssi,
        this.timestampNanos,
        this.scanRecord!!
)
