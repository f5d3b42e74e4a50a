/*
 * Holds one decoded beacon advertisement along with the RSSI and timestamp of the scan that
 * reported it. equals compares all seven fields, and hashCode mixes the same fields with a
 * multiplier of 31. Because the default uuid is random, two default-constructed records are almost
 * never equal.
 */
package com.wellaza.pinch.core.model2

import java.util.UUID

class IBeaconRecord(
    val uuid : UUID = UUID.randomUUID(),
    val major : Int? = null,
    val minor : Int? = null,
    val macAddress : String = "",
    val txPower : Int = -1,
    val rssi : Int? = null,
    val timestampNanos: Long = 0L
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IBeaconRecord) return false
        return uuid == other.uuid &&
                major == other.major &&
                minor == other.minor &&
                macAddress == other.macAddress &&
                txPower == other.txPower &&
                rssi == other.rssi &&
                timestampNanos == other.timestampNanos
    }

    override fun hashCode() : Int {
        var ret = uuid.hashCode()
        // A null major, minor or rssi contributes 0 to the hash.
        ret = ret * 31 + (major?.hashCode() ?: 0)
        ret = ret * 31 + (minor?.hashCode() ?: 0)
        ret = ret * 31 + macAddress.hashCode()
        ret = ret * 31 + txPower
        ret = ret * 31 + (rssi?.hashCode() ?: 0)
        ret = ret * 31 + timestampNanos.hashCode()
        return ret
    }

    /**
     * Only major and minor are shown, so different beacons that share these values print alike.
     */
    override fun toString(): String = "{major:$major, minor: $minor}"
}
