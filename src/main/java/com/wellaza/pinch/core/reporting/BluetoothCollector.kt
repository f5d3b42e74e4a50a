/*
 * Owns the scanner and sorts each batch it reports. Results that pass the Eddystone filter are
 * parsed into the telemetry cache. Other results that pass the iBeacon filter and are not
 * duplicates are parsed and stored as BeaconEvents, with whatever telemetry the cache holds for
 * that device at that moment.
 */
package com.wellaza.pinch.core.reporting

import android.content.Context
import com.wellaza.pinch.core.bluetooth.scan.BluetoothScannerFactory
import com.wellaza.pinch.core.bluetooth.scan.ScanController
import com.wellaza.pinch.core.callback.EddystoneParser
import com.wellaza.pinch.core.callback.IBeaconParser
import com.wellaza.pinch.core.db.PinchDatabase
import com.wellaza.pinch.core.filter.EddystoneFilter
import com.wellaza.pinch.core.filter.IBeaconFilter
import com.wellaza.pinch.core.model.BeaconEvent
import com.wellaza.pinch.core.model2.IBeaconRecord
import com.wellaza.pinch.core.scan.PinchScanResult
import com.wellaza.pinch.core.tracking.PacketDeduplicator
import com.wellaza.pinch.core.tracking.TelemetryCache
import com.wellaza.pinch.core.util.ContextSingleton
import com.wellaza.pinch.core.util.TimeUtils

/**
 * Runs the Bluetooth scanner and turns what it finds into stored beacon events: Eddystone
 * telemetry is cached per device, and each new iBeacon sighting is stored with the telemetry of
 * its device.
 */
class BluetoothCollector private constructor(private val context: Context) {

    /**
     * Built on first use by start, stop or updateScanPeriods.
     */
    private val scanner: ScanController by lazy { BluetoothScannerFactory().createScanner() }
    private val deduplicator by lazy { PacketDeduplicator() }
    private val eddystoneFilter = EddystoneFilter()
    private val eddystoneParser = EddystoneParser()
    private val iBeaconFilter = IBeaconFilter()
    private val iBeaconParser = IBeaconParser()

    fun start() {
        // The flag is set before the scan starts and cleared only after the scan stops.
        scanner.setEnabled(true)
        scanner.startScanning(context)
    }

    fun stop() {
        scanner.stopScanning(context)
        scanner.setEnabled(false)
    }

    /** Scans for [scanPeriod], then pauses for [betweenPeriod], over and over. */
    fun updateScanPeriods(scanPeriod: Long, betweenPeriod: Long) {
        // The pause is passed as the initial delay: with 10_000 and 50_000, the first scan starts
        // after 50 s and lasts 10 s.
        scanner.scheduleScan(betweenPeriod, scanPeriod, true)
    }

    fun onScanResults(results: List<PinchScanResult>) {
        results.forEach { result ->
            if (eddystoneFilter.matchesResult(result)) {
                eddystoneParser.parseResult(result)?.let { TelemetryCache.getOrCreate(context).putTelemetryPacket(it) }
            } else if (iBeaconFilter.matchesResult(result) && !deduplicator.isDuplicate(result)) {
                iBeaconParser.parseResult(result)?.let { store(it) }
            }
        }
    }

    private fun store(record: IBeaconRecord) {
        val event = BeaconEvent(
            record.uuid.toString(), record.major ?: 0, record.minor ?: 0, record.macAddress, record.rssi ?: 0,
            TimeUtils.nanosToWallClockMillis(record.timestampNanos), record.txPower, null
        )
        event.provider = "bluetooth"
        // Results are handled in list order, so an Eddystone frame later in the same batch is not
        // attached to this sighting.
        event.telemetry = TelemetryCache.getOrCreate(context).getTelemetryPacket(record)
        PinchDatabase.getOrCreate(context).beaconDao().insert(event)
    }

    companion object : ContextSingleton<BluetoothCollector>(::BluetoothCollector)
}
