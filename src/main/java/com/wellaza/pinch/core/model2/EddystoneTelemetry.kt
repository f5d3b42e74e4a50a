/*
 * Holds one decoded telemetry reading, and its defaults match the parser's fallbacks of -128 and
 * 0. Equality and hashing cover all four fields, so readings taken at different timestamps are
 * never equal.
 */
package com.wellaza.pinch.core.model2

/**
 * Record emitted by the telemetry frame of the eddystone beacon.
 */
class EddystoneTelemetry(
    val macAddress: String = "",
    val timestampNanos: Long = 0L,
    val temperature: Float = -128f,
    val batteryMilliVolts: Int = 0
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EddystoneTelemetry) return false
        // compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps equals
        // consistent with Float.hashCode.
        return macAddress == other.macAddress &&
                timestampNanos == other.timestampNanos &&
                temperature.compareTo(other.temperature) == 0 &&
                batteryMilliVolts == other.batteryMilliVolts
    }

    override fun hashCode(): Int {
        var result = macAddress.hashCode()
        result = 31 * result + timestampNanos.hashCode()
        result = 31 * result + temperature.hashCode()
        result = 31 * result + batteryMilliVolts
        return result
    }

    /**
     * The timestamp is left out, so readings that are not equal can print the same.
     */
    override fun toString(): String =
        "{ macAddress: $macAddress, temperature: $temperature, batteryMilliVolts: $batteryMilliVolts"
}
