/*
 * Decodes the manufacturer data stored under id 0x4c into an IBeaconRecord with UUID, major, minor
 * and tx power, adding MAC, RSSI and timestamp from the scan result. Fixed offsets expect at least
 * 22 bytes, which IBeaconFilter's 23-byte check ensures; missing data returns null.
 */
package com.wellaza.pinch.core.callback

import com.wellaza.pinch.core.bluetooth.ByteConverter
import com.wellaza.pinch.core.model2.IBeaconRecord
import com.wellaza.pinch.core.scan.PinchScanResult
import java.nio.ByteBuffer
import java.util.UUID

class IBeaconParser : Callback<IBeaconRecord> {

    fun parse(result: PinchScanResult): IBeaconRecord? = parseResult(result)

    override fun parseResult(result: PinchScanResult): IBeaconRecord? {

        val bytes = result.scanRecord.getManufacturerSpecificData(0x4c) ?: return null

        val uuidBytes = bytes.copyOfRange(2, 18)
        val majorBytes = bytes.copyOfRange(18, 20)
        val minorBytes = bytes.copyOfRange(20, 22)
        // The last byte is read as a signed byte, so 0xC5 becomes -59.
        val txPower = bytes[bytes.size - 1].toInt()

        val bb = ByteBuffer.wrap(uuidBytes)
        // ByteBuffer reads big-endian, so bytes 2..9 form the most significant half of the UUID.
        val uuid = UUID(bb.long, bb.long)
        // Big-endian unsigned 16-bit value; bytes 0x01, 0x02 give 258.
        val major = ByteConverter.asUInt8(majorBytes[0]) * 256 + ByteConverter.asUInt8(majorBytes[1])
        val minor = ByteConverter.asUInt8(minorBytes[0]) * 256 + ByteConverter.asUInt8(minorBytes[1])

        return IBeaconRecord(
            uuid = uuid,
            major = major,
            minor = minor,
            macAddress = result.device.address,
            txPower = txPower,
            rssi = result.rssi,
            timestampNanos = result.timestampNanos
        )
    }
}
