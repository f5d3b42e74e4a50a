/*
 * Accepts a scan result only if its Eddystone service data is exactly 14 bytes and starts with
 * 0x20 followed by 0x00. Matching payloads are long enough for every offset EddystoneParser reads.
 */
package com.wellaza.pinch.core.filter

import android.os.ParcelUuid
import com.wellaza.pinch.core.scan.PinchScanResult

class EddystoneFilter : BeaconFilter {

    private companion object {
        private val EDDYSTONE_SERVICE_UUID = ParcelUuid.fromString("0000feaa-0000-1000-8000-00805f9b34fb")
    }

    fun matches(result: PinchScanResult): Boolean = matchesResult(result)

    /**
     * The service data is looked up again for each check, and because of && each !! runs only
     * after the null check has passed.
     */
    override fun matchesResult(result: PinchScanResult): Boolean =
        result.scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID) != null &&
            result.scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID)!!.isNotEmpty() &&
            result.scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID)!!.size == 14 &&
            result.scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID)!![0].toInt() == 0x20 &&
            result.scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID)!![1].toInt() == 0x0
}
