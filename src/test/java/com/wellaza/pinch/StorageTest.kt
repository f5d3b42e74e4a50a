/*
 * Round-trips every entity through the DAOs of the database that PinchDatabase.get returns after
 * PinchApi.init: location events, beacon events with their nested location and telemetry, SDK
 * exceptions, failed custom-event uploads, and aggregated locations with their access times. Each
 * test first empties its tables, since rows can remain from other tests, then checks inserts,
 * queries, single deletes and full clears. Several checks expect getAll to return rows in
 * insertion order.
 */
package com.wellaza.pinch

import com.wellaza.pinch.core.api.PinchApi
import com.wellaza.pinch.core.db.PinchDatabase
import com.wellaza.pinch.core.model.AggregatedLocation
import com.wellaza.pinch.core.model.AggregatedLocationAccess
import com.wellaza.pinch.core.model.BeaconEvent
import com.wellaza.pinch.core.model.FailedCustomEventUpload
import com.wellaza.pinch.core.model.LocationEvent
import com.wellaza.pinch.core.model.SdkException
import com.wellaza.pinch.core.model2.EddystoneTelemetry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

/** S12: each DAO through the database that the SDK opens. */
@RunWith(RobolectricTestRunner::class)
class StorageTest {
    private lateinit var db: PinchDatabase

    @Before
    fun open() {
        // The database is taken after init, from the same place the SDK gets it.
        PinchApi.init(RuntimeEnvironment.getApplication(), "key")
        db = PinchDatabase.get()
    }

    /**
     * Arguments are latitude, longitude, horizontal accuracy, vertical accuracy, timestamp and
     * permission, as the assertions below read them; provider is not a constructor argument and is
     * set afterwards.
     */
    private fun location(vacc: Float?, provider: String) =
        LocationEvent(52.5, 13.4, 8f, vacc, 1000L, 102).apply { this.provider = provider }

    @Test
    fun locationEvents() {
        val dao = db.locationEventDao()
        dao.deleteAll()
        dao.insert(location(3f, "gps"))
        dao.insert(location(null, "network"))

        val all = dao.getAll()
        // Rows come back in insertion order, and a null vertical accuracy stays null.
        assertEquals(listOf(3f, null), all.map { it.verticalAccuracy })
        assertEquals(listOf(52.5, 13.4, 8f, 1000L, 102), all[0].let { listOf(it.latitude, it.longitude, it.horizontalAccuracy, it.timestamp, it.permission) })
        // findByProvider takes a LIKE pattern, so net% matches network but not gps.
        assertEquals(listOf("network"), dao.findByProvider("net%").map { it.provider })

        dao.delete(listOf(all[0]))
        // Deleting the first row by entity leaves only the second, compared by generated id.
        assertEquals(listOf(all[1].id), dao.getAll().map { it.id })
        dao.deleteAll()
        assertEquals(0, dao.getAll().size)
    }

    @Test
    fun beaconEvents() {
        val dao = db.beaconDao()
        dao.clear()
        val telemetry = EddystoneTelemetry("AA:BB", 5L, 21.5f, 3000)
        // The first event carries telemetry and a nested location; the others have neither, and no
        // calibrated power.
        dao.insert(BeaconEvent("uuid-1", 1, 2, "AA:BB", -60, 1000L, -59, location(null, "gps")).apply {
            provider = "ble"
            this.telemetry = telemetry
        })
        dao.insert(BeaconEvent("uuid-2", 3, 4, "CC:DD", -70, 2000L, null, null).apply { provider = "ble" })
        dao.insert(BeaconEvent("uuid-3", 5, 6, "EE:FF", -80, 3000L, null, null).apply { provider = "other" })

        // getAll filters by provider, so the row with provider other is left out, and the two ble
        // rows destructure in insertion order.
        val (withAll, without) = dao.getAll("ble")
        assertEquals(telemetry, withAll.telemetry)
        assertEquals(listOf(52.5, 8f, null, "gps"), withAll.location.let { listOf(it.latitude, it.horizontalAccuracy, it.verticalAccuracy, it.provider) })
        assertEquals(listOf("uuid-1", 1, 2, "AA:BB", -60, 1000L, -59), withAll.let { listOf(it.uuid, it.major, it.minor, it.macAddress, it.rssi, it.timestamp, it.calibratedPower) })
        assertNull(without.telemetry)
        assertNull(without.location)
        assertNull(without.calibratedPower)

        dao.delete(listOf(withAll))
        // % matches every provider, so the other row comes back too.
        assertEquals(listOf("uuid-2", "uuid-3"), dao.getAll("%").map { it.uuid })
        dao.clear()
        assertEquals(0, dao.getAll("%").size)
    }

    @Test
    fun sdkExceptionsAndFailedUploads() {
        val exceptions = db.sdkExceptionDao()
        exceptions.delete(exceptions.getAll())
        exceptions.insert(SdkException("from", "cause", "message", 7L))
        val stored = exceptions.getAll().single()
        assertEquals(listOf("from", "cause", "message", 7L), listOf(stored.from, stored.cause, stored.message, stored.timestamp))
        exceptions.delete(listOf(stored))
        assertEquals(0, exceptions.getAll().size)

        val uploads = db.failedCustomEventUploadDao()
        uploads.deleteAll()
        // Arguments are the JSON text, the HTTP method and the event type.
        uploads.insert(FailedCustomEventUpload("""{"a":1}""", "POST", 2))
        uploads.insert(FailedCustomEventUpload("""{"b":2}""", "GET", 3))
        val (first, second) = uploads.getAll()
        assertEquals(listOf("""{"a":1}""", "POST", 2), listOf(first.jsonString, first.httpMethod, first.eventType))
        uploads.delete(first)
        assertEquals(listOf(second.id), uploads.getAll().map { it.id })
        uploads.deleteAll()
        assertEquals(0, uploads.getAll().size)
    }

    @Test
    fun aggregatedLocationsAndTheirAccessTime() {
        val dao = db.aggregatedLocationDao()
        // Two locations share geohash u33d; the query returns only those, in insertion order,
        // including the one with a null polyline.
        dao.insertLocations(listOf(AggregatedLocation("u33d", "1", "abc"), AggregatedLocation("u33d", "2", null), AggregatedLocation("u33e", "3", "x")))
        assertEquals(listOf("1", "2"), dao.findLocationsByGeohash("u33d").map { it.locationId })
        assertEquals(listOf("abc", null), dao.findLocationsByGeohash("u33d").map { it.encodedPolyline })

        // The 123 ms part survives, so the timestamp round-trips to the millisecond.
        val time = Date(1_700_000_000_123L)
        dao.insertAccess(AggregatedLocationAccess("u33d", time))
        assertEquals(time, dao.findAccessByGeohash("u33d")!!.timestamp)
        // A geohash with no access row gives null.
        assertNull(dao.findAccessByGeohash("zzzz"))

        // Locations and access times sit in separate tables and are cleared separately.
        dao.deleteAllLocations()
        dao.deleteAllAccess()
        assertEquals(0, dao.findLocationsByGeohash("u33d").size)
        assertNull(dao.findAccessByGeohash("u33d"))
    }
}
