/*
 * Keeps the latest Eddystone telemetry for each MAC address, capped at 200 entries. Lookups work
 * from either an iBeacon record's macAddress or a scan result's device address.
 */
package com.wellaza.pinch.core.tracking

import android.content.Context
import com.wellaza.pinch.core.model2.EddystoneTelemetry
import com.wellaza.pinch.core.model2.IBeaconRecord
import com.wellaza.pinch.core.scan.PinchScanResult
import com.wellaza.pinch.core.util.ContextSingleton
import com.google.common.cache.CacheBuilder
import java.util.concurrent.TimeUnit

class TelemetryCache private constructor(context: Context) {
    /**
     * Entries expire five minutes after their last put. Soft values can also be collected under
     * memory pressure, so lookups may return null earlier.
     */
    private val packetCache = CacheBuilder.newBuilder()
            .maximumSize(200)
            .expireAfterWrite(5, TimeUnit.MINUTES)
            .softValues()
            .build<String, EddystoneTelemetry>()

    fun getTelemetryPacket(beaconPacket: IBeaconRecord): EddystoneTelemetry? {
        return packetCache.getIfPresent(beaconPacket.macAddress)
    }

    fun putTelemetryPacket(eddystoneTelemetryPacket: EddystoneTelemetry) {
        // A newer packet from the same address replaces the older one and restarts its five-minute
        // expiry.
        packetCache.put(eddystoneTelemetryPacket.macAddress, eddystoneTelemetryPacket)
    }

    fun hasTelemetryFor(pinchScanResult: PinchScanResult): Boolean {
        return packetCache.getIfPresent(pinchScanResult.device.address) != null
    }

    companion object : ContextSingleton<TelemetryCache>(::TelemetryCache)
}
