/*
 * Accepts results whose manufacturer data under id 0x4c is exactly 23 bytes and starts with 0x02,
 * 0x15, so IBeaconParser's fixed offsets stay in range.
 */
package com.wellaza.pinch.core.filter

import com.wellaza.pinch.core.scan.PinchScanResult

class IBeaconFilter : BeaconFilter {

    fun matches(result: PinchScanResult): Boolean = matchesResult(result)

    override fun matchesResult(result: PinchScanResult): Boolean =
        result.scanRecord.getManufacturerSpecificData(0x4c) != null &&
            result.scanRecord.getManufacturerSpecificData(0x4c)!!.size == 23 &&
            result.scanRecord.getManufacturerSpecificData(0x4c)!![0].toInt() == 0x02 &&
            result.scanRecord.getManufacturerSpecificData(0x4c)!![1].toInt() == 0x15
}
