/*
 * Turns a scan result carrying Eddystone service data into an EddystoneTelemetry record holding
 * the MAC address, timestamp, temperature and battery voltage. parse only delegates to
 * parseResult, which returns null when there is no service data and falls back to -128 for
 * temperature or 0 for battery when the payload is too short.
 */
package com.wellaza.pinch.core.callback

import android.os.ParcelUuid
import com.wellaza.pinch.core.model2.EddystoneTelemetry
import com.wellaza.pinch.core.scan.PinchScanResult

internal class EddystoneParser : Callback<EddystoneTelemetry> {

    private val serviceUuid = ParcelUuid.fromString("0000feaa-0000-1000-8000-00805f9b34fb")

    fun parse(result: PinchScanResult): EddystoneTelemetry? = parseResult(result)

    override fun parseResult(result: PinchScanResult): EddystoneTelemetry? {
        val bytes = result.scanRecord.getServiceData(serviceUuid) ?: return null

        val macAddress = result.device.address
        val timestampNanos = result.timestampNanos
        // Temperature needs bytes 4 and 5 and battery needs bytes 2 and 3, so each is read only if
        // the payload is long enough.
        val temperature = if (bytes.size < 6) -128f else decodeTemperature(bytes, 4)
        val batteryMv = if (bytes.size < 4) 0 else readUint16(bytes, 2)

        return EddystoneTelemetry(
            macAddress = macAddress,
            timestampNanos = timestampNanos,
            temperature = temperature,
            batteryMilliVolts = batteryMv
        )
    }

    /**
     * Reads two bytes big-endian, each masked to 0..255, giving 0..65535; bytes 0x0B, 0xB8 give
     * 3000.
     */
    private fun readUint16(scanData: ByteArray, offset: Int): Int =
        scanData[offset + 0].toInt().and(0xff).shl(8) or
            scanData[offset + 1].toInt().and(0xff).shl(0)

    // signed 8.8 fixed-point value
    private fun decodeTemperature(scanData: ByteArray, offset: Int): Float =
        scanData[offset]+ scanData[offset + 1].toInt().and(0xff)/256f
}
