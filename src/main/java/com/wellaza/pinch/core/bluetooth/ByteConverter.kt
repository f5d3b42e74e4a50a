/*
 * Packs UUIDs and ints into big-endian bytes and reads a byte as unsigned.
 */
package com.wellaza.pinch.core.bluetooth

import java.nio.ByteBuffer
import java.util.UUID

object ByteConverter {
    /** The 16 bytes of [uuid], big-endian. */
    fun toBytes(uuid: UUID): ByteArray =
        ByteBuffer.allocate(16).putLong(uuid.mostSignificantBits).putLong(uuid.leastSignificantBits).array()

    /** The two low bytes of [value], big-endian, as iBeacon's major and minor are sent. */
    fun toBytes(value: Int): ByteArray = byteArrayOf((value shr 8).toByte(), value.toByte())

    /** The unsigned value of [byte], 0 to 255. */
    fun asUInt8(byte: Byte): Int = byte.toInt() and 0xff
}
