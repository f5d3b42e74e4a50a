/*
 * Exercises the SDK's Bluetooth layer under Robolectric: the adapter and permission helpers, the
 * iBeacon and Eddystone TLM scan filters, the scanner factory and scan settings, both kinds of
 * scanner, and what the collector, deduplicator and telemetry cache make of results.
 * Advertisements are built as raw bytes by hex and iBeacon, wrapped into platform ScanResult
 * objects by result, and usually converted with toPinchScanResult before they reach SDK classes.
 * Events the collector stores are read back through stored, which narrows the beacon table to one
 * MAC, so every test uses a MAC of its own.
 */
package com.wellaza.pinch

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.os.Looper
import android.os.ParcelUuid
import com.wellaza.pinch.core.api.PinchApi
import com.wellaza.pinch.core.bluetooth.eddystoneTlmFilter
import com.wellaza.pinch.core.bluetooth.getBluetoothAdapter
import com.wellaza.pinch.core.bluetooth.hasLocationPermission
import com.wellaza.pinch.core.bluetooth.hasPermission
import com.wellaza.pinch.core.bluetooth.iBeaconFilter
import com.wellaza.pinch.core.bluetooth.isBluetoothOn
import com.wellaza.pinch.core.bluetooth.scan.BluetoothScanSettings.ScanCallbackMode
import com.wellaza.pinch.core.bluetooth.scan.BluetoothScanSettings.ScanPowerMode
import com.wellaza.pinch.core.bluetooth.scan.BluetoothScannerFactory
import com.wellaza.pinch.core.bluetooth.scan.EmptyBluetoothScanner
import com.wellaza.pinch.core.bluetooth.scan.LollipopBluetoothScanner
import com.wellaza.pinch.core.bluetooth.scan.OreoBluetoothScanner
import com.wellaza.pinch.core.bluetooth.scan.ScanSettingsFactory
import com.wellaza.pinch.core.bluetooth.toPinchScanResult
import com.wellaza.pinch.core.db.PinchDatabase
import com.wellaza.pinch.core.filter.EddystoneFilter
import com.wellaza.pinch.core.filter.IBeaconFilter
import com.wellaza.pinch.core.model.BeaconEvent
import com.wellaza.pinch.core.model2.EddystoneTelemetry
import com.wellaza.pinch.core.model2.IBeaconRecord
import com.wellaza.pinch.core.reporting.BluetoothCollector
import com.wellaza.pinch.core.tracking.PacketDeduplicator
import com.wellaza.pinch.core.tracking.TelemetryCache
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** S13 to S19: Bluetooth state, filters, scanners and what becomes of their results. */
@RunWith(RobolectricTestRunner::class)
class BluetoothTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so every read asks BluetoothManager again; the state
     * test expects the shadow's setEnabled to act on the same adapter object that
     * getBluetoothAdapter returns.
     */
    private val adapter: BluetoothAdapter get() = app.getSystemService(BluetoothManager::class.java)!!.adapter
    private val uuid = "55FF336EDF4B46C5A49D7403A537A108"

    @Before
    fun start() {
        // Every test starts with the SDK initialised and Bluetooth on; the factory and
        // getBluetoothAdapter give different results with it off, so tests that need it off switch
        // it off themselves.
        PinchApi.init(app, "key")
        shadowOf(adapter).setEnabled(true)
    }

    /**
     * Parses pairs of hex digits: toInt gives 0 to 255 and toByte wraps values above 127, so "C5"
     * (197) becomes -59, the calibrated power the collector test expects. An empty piece adds no
     * bytes.
     */
    private fun hex(text: String) = text.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    /**
     * A flags structure followed by one manufacturer-specific structure for company 0x004C:
     * length, type FF, company, the two-byte prefix, UUID, major, minor 0102 (258) and the tx
     * byte. The default length 1A counts the 26 bytes after it (1 type, 2 company, 2 prefix, 16
     * UUID, 2 major, 2 minor, 1 tx); passing 19 with an empty tx keeps the record well formed but
     * one byte short.
     */
    private fun iBeacon(major: String = "0001", length: String = "1A", prefix: String = "0215", tx: String = "C5") =
        hex("020106${length}FF4C00$prefix$uuid${major}0102$tx")

    /**
     * A flags structure, a 16-bit service UUID list, then a service-data structure whose length
     * byte 0x11 sits at index 7; the filter test cuts one byte off and lowers that length to 0x10,
     * giving a shorter record that still parses.
     */
    private val telemetry = hex("020106" + "0303AAFE" + "1116AAFE" + "2000" + "0BB8" + "1580" + "00000001" + "00000002")

    /**
     * RSSI is fixed at -60 and the timestamp defaults to 5 s in nanoseconds; both appear unchanged
     * in the collector test's event and telemetry.
     */
    private fun result(mac: String, record: ByteArray, nanos: Long = 5_000_000_000L) =
        ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(record), -60, nanos)

    /**
     * "%" is passed as the provider pattern so every provider matches, as in StorageTest; the MAC
     * filter then keeps only this test's rows.
     */
    private fun stored(mac: String): List<BeaconEvent> =
        PinchDatabase.get().beaconDao().getAll("%").filter { it.macAddress == mac }

    @Test
    fun bluetoothStateAndPermissions() {
        // With Bluetooth off, getBluetoothAdapter gives null rather than a disabled adapter.
        shadowOf(adapter).setEnabled(false)
        assertNull(app.getBluetoothAdapter())
        shadowOf(adapter).setEnabled(true)
        assertSame(adapter, app.getBluetoothAdapter())
        assertTrue(adapter.isBluetoothOn())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertTrue(app.hasLocationPermission())
        // Denying the permission after granting it must flip both helpers, so they read the
        // permission when called.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertFalse(app.hasLocationPermission())
        assertFalse(app.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
    }

    @Test
    fun scanFiltersHoldTheirBytesAndMasks() {
        // Major 1 and minor 258 become 0001 and 0102 in the expected data. Data and mask leave the
        // first two bytes (where a record's prefix sits) and the final tx byte at zero, so only
        // UUID, major and minor decide a match.
        val all = ScanFilter.Builder().iBeaconFilter(java.util.UUID.fromString("55FF336E-DF4B-46C5-A49D-7403A537A108"), 1, 258)
        assertEquals(0x4C, all.manufacturerId)
        assertArrayEquals(hex("0000${uuid}0001010200"), all.manufacturerData)
        assertArrayEquals(hex("0000" + "FF".repeat(16) + "FFFF" + "FFFF00"), all.manufacturerDataMask)
        assertTrue(all.matches(result("00:00:00:00:00:09", iBeacon())))
        assertFalse(all.matches(result("00:00:00:00:00:09", iBeacon(major = "0003"))))
        // Index 24 is the UUID's last byte (3 flag bytes, length, type, 2 company, 2 prefix, then
        // the UUID from index 9), so zeroing it must fail the masked compare just as a different
        // major does.
        assertFalse(all.matches(result("00:00:00:00:00:09", iBeacon().also { it[24] = 0 })))

        // Without arguments, data and mask are 23 zero bytes, the same length as above, so no
        // manufacturer-data byte is compared.
        val none = ScanFilter.Builder().iBeaconFilter()
        assertArrayEquals(ByteArray(23), none.manufacturerData)
        assertArrayEquals(ByteArray(23), none.manufacturerDataMask)

        // The service UUID is the 16-bit FEAA on the Bluetooth base UUID, and the mask covers only
        // the first two service-data bytes.
        val tlm = ScanFilter.Builder().eddystoneTlmFilter()
        val eddystone = ParcelUuid.fromString("0000feaa-0000-1000-8000-00805f9b34fb")
        assertEquals(eddystone, tlm.serviceUuid)
        assertArrayEquals(hex("2000" + "00".repeat(12)), tlm.serviceData)
        assertArrayEquals(hex("FFFF" + "00".repeat(12)), tlm.serviceDataMask)
    }

    @Test
    fun factoryAndSettingsFollowTheDevice() {
        // With the adapter on, the factory gives the pending-intent scanner; with it off,
        // EmptyBluetoothScanner.
        assertTrue(BluetoothScannerFactory().createScanner() is OreoBluetoothScanner)
        shadowOf(adapter).setEnabled(false)
        assertTrue(BluetoothScannerFactory().createScanner() is EmptyBluetoothScanner)

        // ScanSettingsFactory takes an SDK level, a manufacturer and a batching flag. Report delay
        // is 1 ms only in the Samsung-with-batching case; the same maker without batching, and
        // another maker with it, both get 0. FIRST_MATCH is kept at SDK 23 but falls back to
        // ALL_MATCHES at 22.
        fun settings(sdk: Int, maker: String, batching: Boolean, callback: ScanCallbackMode) =
            ScanSettingsFactory(sdk, maker, batching).create().createScanSettings(ScanPowerMode.BALANCED, callback)
        assertEquals(1L, settings(35, "SAMSUNG", true, ScanCallbackMode.ALL_MATCH).reportDelayMillis)
        assertEquals(0L, settings(35, "samsung", false, ScanCallbackMode.ALL_MATCH).reportDelayMillis)
        assertEquals(0L, settings(35, "Google", true, ScanCallbackMode.ALL_MATCH).reportDelayMillis)
        assertEquals(ScanSettings.SCAN_MODE_BALANCED, settings(35, "Google", true, ScanCallbackMode.ALL_MATCH).scanMode)
        assertEquals(ScanSettings.CALLBACK_TYPE_FIRST_MATCH, settings(23, "Google", false, ScanCallbackMode.FIRST_MATCH).callbackType)
        assertEquals(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, settings(22, "Google", false, ScanCallbackMode.FIRST_MATCH).callbackType)
    }

    @Test
    fun oreoScannerRegistersAPendingIntentScanWhoseResultsReachTheCollector() {
        // Starting registers one pending-intent scan with two filters at low power; the test then
        // sends the intent by hand, as the system would, with the results in
        // EXTRA_LIST_SCAN_RESULT.
        val scanner = BluetoothScannerFactory().createScanner()
        scanner.startScanning(app)
        val leScanner = shadowOf(adapter.bluetoothLeScanner)
        val scan = leScanner.activeScans.single()
        assertEquals(2, scan.scanFilters().size)
        assertEquals(ScanSettings.SCAN_MODE_LOW_POWER, scan.scanSettings()!!.scanMode)

        val results = arrayListOf(result("00:00:00:00:00:0A", iBeacon()))
        scan.pendingIntent()!!.send(app, 0, Intent().putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results))
        // Delivery goes through the main looper, so nothing is stored until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, stored("00:00:00:00:00:0A").size)

        scanner.stopScanning(app)
        assertTrue(leScanner.activeScans.isEmpty())
    }

    @Test
    fun lollipopScannerScansOnItsScheduleWithACallback() {
        // Tracing scheduleScan(1000, 500, true): no callback at first, a scan with a callback
        // after 1000 ms, none 500 ms later, and a new one 1000 ms after that, so each scan lasts
        // 500 ms with 1000 ms between scans.
        val scanner = LollipopBluetoothScanner(ScanSettingsFactory(22, "Google", false).create())
        val leScanner = shadowOf(adapter.bluetoothLeScanner)
        scanner.scheduleScan(1000, 500, true)
        assertTrue(leScanner.scanCallbacks.isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        val callback = leScanner.scanCallbacks.single()
        assertEquals(ScanSettings.SCAN_MODE_LOW_POWER, leScanner.activeScans.single().scanSettings()!!.scanMode)

        // A callback result is stored without idling the looper, unlike the pending-intent path.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result("00:00:00:00:00:0B", iBeacon()))
        assertEquals(1, stored("00:00:00:00:00:0B").size)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(leScanner.scanCallbacks.isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(1, leScanner.scanCallbacks.size)
        // stopScanning also removes the callback of the scan that is running.
        scanner.stopScanning(app)
        assertTrue(leScanner.scanCallbacks.isEmpty())
    }

    @Test
    fun telemetryThenIBeaconFromOneDeviceEndAsOneEventWithThatTelemetry() {
        val mac = "00:00:00:00:00:0C"
        val collector = BluetoothCollector.get()
        // The telemetry packet comes first in the batch, and the event built from the iBeacon that
        // follows carries it; the second batch repeats the same iBeacon and must not add a row, so
        // single() holds.
        collector.onScanResults(listOf(result(mac, telemetry).toPinchScanResult(), result(mac, iBeacon()).toPinchScanResult()))
        collector.onScanResults(listOf(result(mac, iBeacon()).toPinchScanResult()))

        val event = stored(mac).single()
        // The UUID is stored in lower case with dashes, which are stripped before comparing;
        // calibratedPower -59 is the tx byte C5 read as signed.
        assertEquals(listOf(uuid.lowercase(), 1, 258, -60, -59), event.let {
            listOf(it.uuid.replace("-", ""), it.major, it.minor, it.rssi, it.calibratedPower)
        })
        // The telemetry keeps the MAC and the 5 s scan timestamp from result.
        assertEquals(EddystoneTelemetry(mac, 5_000_000_000L, 21.5f, 3000), event.telemetry)
    }

    @Test
    fun filtersRejectAWrongLengthOrPrefix() {
        val mac = "00:00:00:00:00:0D"
        assertTrue(IBeaconFilter().matchesResult(result(mac, iBeacon()).toPinchScanResult()))
        // A record without its tx byte, and one with prefix 0216 instead of 0215, are both
        // refused; the Eddystone filter refuses a TLM record one byte short, and an iBeacon too.
        assertFalse(IBeaconFilter().matchesResult(result(mac, iBeacon(length = "19", tx = "")).toPinchScanResult()))
        assertFalse(IBeaconFilter().matchesResult(result(mac, iBeacon(prefix = "0216")).toPinchScanResult()))
        assertTrue(EddystoneFilter().matchesResult(result(mac, telemetry).toPinchScanResult()))
        assertFalse(EddystoneFilter().matchesResult(result(mac, telemetry.copyOf(telemetry.size - 1).also { it[7] = 0x10 }).toPinchScanResult()))
        assertFalse(EddystoneFilter().matchesResult(result(mac, iBeacon()).toPinchScanResult()))
    }

    @Test
    fun deduplicatorRecordsUpToItsCapAndFindsDuplicatesByDevice() {
        val deduplicator = PacketDeduplicator()
        val first = result("00:00:00:00:00:0E", iBeacon()).toPinchScanResult()
        assertTrue(deduplicator.recordPacket(first))
        assertFalse(deduplicator.recordPacket(first))
        // Majors 2 to 1000 in four hex digits (1000 is 03E8) add 999 packets from the same device,
        // 1000 in all with first; the next device's packet is then refused.
        for (major in 2..1000) {
            deduplicator.recordPacket(result("00:00:00:00:00:0E", iBeacon(major = "%04X".format(major))).toPinchScanResult())
        }
        assertFalse(deduplicator.recordPacket(result("00:00:00:00:00:0F", iBeacon()).toPinchScanResult()))
        assertTrue(deduplicator.recordPacket(first))
        // clear empties the deduplicator, after which a new device's packet is taken again.
        deduplicator.clear()
        assertTrue(deduplicator.recordPacket(result("00:00:00:00:00:0F", iBeacon()).toPinchScanResult()))

        assertFalse(deduplicator.isDuplicate(first))
        assertTrue(deduplicator.isDuplicate(result("00:00:00:00:00:0E", iBeacon(major = "0002")).toPinchScanResult()))
        assertFalse(deduplicator.isDuplicate(result("00:00:00:00:00:0F", iBeacon()).toPinchScanResult()))
    }

    @Test
    fun telemetryCacheKeepsTheLatestTelemetryOfEachDevice() {
        // Keyed by MAC: the second put for the same device replaces the first, and lookups through
        // an IBeaconRecord or a scan result only need the MAC to agree.
        val cache = TelemetryCache.get()
        cache.putTelemetryPacket(EddystoneTelemetry("00:00:00:00:00:10", 1L, 20f, 2900))
        val latest = EddystoneTelemetry("00:00:00:00:00:10", 2L, 21f, 2800)
        cache.putTelemetryPacket(latest)

        assertEquals(latest, cache.getTelemetryPacket(IBeaconRecord(macAddress = "00:00:00:00:00:10")))
        assertTrue(cache.hasTelemetryFor(result("00:00:00:00:00:10", iBeacon()).toPinchScanResult()))
        assertFalse(cache.hasTelemetryFor(result("00:00:00:00:00:11", iBeacon()).toPinchScanResult()))
    }
}
