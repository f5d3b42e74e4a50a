/*
 * Provides two separate duplicate checks for scan results. recordPacket compares the exact device
 * address plus scan record bytes against a set. isDuplicate compares only the address against a
 * Guava cache whose entries expire after the remotely configured duplicate period. On API 21
 * through 25, isDuplicate also switches scan timing: it raises to priority periods when the cache
 * was empty and stores a "lowerFreq" marker, and the cache's removal listener lowers the frequency
 * again once that marker is gone. A one-thread scheduler calls cleanUp periodically so expirations
 * fire the listener even without cache access.
 */
package com.wellaza.pinch.core.tracking

import android.os.Build
import com.wellaza.pinch.core.logfacade.PinchLog
import com.wellaza.pinch.core.reporting.BluetoothCollector
import com.wellaza.pinch.core.reporting.RemoteConfig
import com.wellaza.pinch.core.scan.PinchScanResult
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.google.common.cache.RemovalNotification
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.math.ceil

class PacketDeduplicator {
    private val seenPackets = HashSet<ByteBuffer>()

    private val cleanupExecutor: ScheduledExecutorService = Executors.newScheduledThreadPool(1)

    //Cache of recently detected device addresses
    private lateinit var detectedPackets: Cache<String, Long>

    private fun lowerScanFrequency() {
        // The removal listener runs for every removed entry, including the marker itself. This
        // path acts only once the marker has expired, been evicted or had its soft value
        // collected.
        if (detectedPackets.getIfPresent("lowerFreq") == null) {
            PinchLog.debug("DPD", "Lowering scan frequency")
            BluetoothCollector.get().updateScanPeriods(
                    RemoteConfig.get().config.beacon.scanPeriodMillis.toLong(),
                    RemoteConfig.get().config.beacon.scanBetweenPeriodMillis.toLong())
        }
    }

    private fun raiseScanFrequency() {
        // Guava's size() can still count expired entries that have not been cleaned up yet, which
        // the periodic cleanUp keeps short.
        if (detectedPackets.size() == 0L) {
            PinchLog.debug("DPD", "Raising scan frequency")
            BluetoothCollector.get().updateScanPeriods(
                    RemoteConfig.get().config.beacon.priorityScanPeriodMillis.toLong(),
                    RemoteConfig.get().config.beacon.priorityScanBetweenPeriodMillis.toLong())
        }
    }

    init {
        // Periodically evict expired entries so that the removal listener gets called
        val cleanupPeriod = 180 * 0.05
        cleanupExecutor.scheduleAtFixedRate(Runnable { detectedPackets.cleanUp() }, ceil(cleanupPeriod).toLong(), ceil(cleanupPeriod).toLong(), TimeUnit.SECONDS)

        detectedPackets = CacheBuilder.newBuilder()
            .maximumSize(500)
            .expireAfterWrite(RemoteConfig.get().config.beacon.default.duplicatePeriodMillis.toLong(), TimeUnit.MILLISECONDS)
            .removalListener { _: RemovalNotification<String, Long> ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    lowerScanFrequency()
                }
            }
            .softValues()
            .build<String, Long>()
    }

    // Returns true if the combination of device address and scan record was newly recorded;
    // once 1000 entries are stored, only reports whether it was already seen.
    fun recordPacket(pinchScanResult: PinchScanResult): Boolean {
        val beaconDataArr: ByteArray = pinchScanResult.scanRecord.bytes
        // The address string is encoded as UTF-8 bytes and placed before the scan record bytes.
        val macArr: ByteArray = pinchScanResult.device.address.toByteArray()

        val beaconDataAndMacBuffer = ByteBuffer.allocate(macArr.size + beaconDataArr.size)
        beaconDataAndMacBuffer.put(macArr)
        beaconDataAndMacBuffer.put(beaconDataArr)
        // ByteBuffer equality and hashing use only the bytes between position and limit. Without
        // the rewind, every buffer would have nothing remaining, and all of them would compare
        // equal.
        beaconDataAndMacBuffer.rewind()

        return if (seenPackets.size == 1000) {
            seenPackets.contains(beaconDataAndMacBuffer)
        } else {
            seenPackets.add(beaconDataAndMacBuffer)
        }
    }

    fun clear() {
        // Empties only the byte-content set. The address cache and scan timing are left unchanged.
        seenPackets.clear()
    }

    fun isDuplicate(pinchScanResult: PinchScanResult): Boolean {
        // The address is read before the marker is stored, so the marker never affects this
        // lookup.
        val addressPresent = detectedPackets.getIfPresent(pinchScanResult.device.address)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // The emptiness check runs before the marker is put. Reversing these two steps would
            // make the cache non-empty every time, so the raise would never happen.
            raiseScanFrequency()
            detectedPackets.put("lowerFreq", 0L)
        }
        return if (addressPresent != null) {
            true
        } else {
            detectedPackets.put(pinchScanResult.device.address, 0L)
            false
        }
    }
}
