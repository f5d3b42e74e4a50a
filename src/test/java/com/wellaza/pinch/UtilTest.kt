/*
 * Pins down the utility helpers: Sha256Hasher, JsonCodec's leniency, TimeUtils' parsing of
 * HH:mm:ss times, time windows and clock conversion, PolylineGeo's decoding and point-in-polygon
 * test, and BoundingBox and GeoMath arithmetic. No test here calls PinchApi.init; only the time
 * tests depend on the current clock and the default time zone.
 */
package com.wellaza.pinch

import android.os.SystemClock
import com.wellaza.pinch.core.geohash.BoundingBox
import com.wellaza.pinch.core.model.LatLng
import com.wellaza.pinch.core.util.GeoMath
import com.wellaza.pinch.core.util.JsonCodec
import com.wellaza.pinch.core.util.PolylineGeo
import com.wellaza.pinch.core.util.Sha256Hasher
import com.wellaza.pinch.core.util.TimeUtils
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PairSerializer
import kotlinx.serialization.internal.StringSerializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.abs

/** S8 to S11: hashing, JSON, time and geo. */
@RunWith(RobolectricTestRunner::class)
class UtilTest {

    @Test
    fun sha256HexIsTheUppercaseDigest() {
        // The expected value is the SHA-256 of abc in upper-case hex.
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", Sha256Hasher.sha256Hex("abc"))
    }

    @Test
    fun jsonCodecIsLenientAboutUnknownKeysButNotAboutMalformedJson() {
        val serializer = PairSerializer(IntSerializer, StringSerializer)
        // Pair fields are encoded under first and second.
        assertEquals("""{"first":1,"second":"a"}""", JsonCodec.encode(serializer, 1 to "a"))
        // An unknown key is skipped on decode, while JSON cut off mid-object throws.
        assertEquals(1 to "a", JsonCodec.decode(serializer, """{"first":1,"extra":true,"second":"a"}"""))
        assertThrows(Exception::class.java) { JsonCodec.decode(serializer, """{"first":1,""") }
    }

    @Test
    fun nextOccurrenceIsTodayOrTomorrowAndNullForABadTime() {
        // Times must be two-digit HH:mm:ss with an hour below 24, otherwise null.
        assertNull(TimeUtils.nextOccurrence("24:00:00"))
        assertNull(TimeUtils.nextOccurrence("9:30:00"))
        // Midnight has always passed today, so the next one is tomorrow at 00:00:00.
        val next = TimeUtils.nextOccurrence("00:00:00")!!
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        assertEquals(tomorrow[Calendar.DAY_OF_YEAR], next[Calendar.DAY_OF_YEAR])
        assertEquals(listOf(0, 0, 0), listOf(next[Calendar.HOUR_OF_DAY], next[Calendar.MINUTE], next[Calendar.SECOND]))
        // With a second time as the reference, 09:30 falls tomorrow when measured from 18:00 and
        // today when measured from 08:00.
        assertEquals(tomorrow[Calendar.DAY_OF_YEAR], TimeUtils.nextOccurrence("09:30:00", "18:00:00")!![Calendar.DAY_OF_YEAR])
        assertEquals(Calendar.getInstance()[Calendar.DAY_OF_YEAR], TimeUtils.nextOccurrence("09:30:00", "08:00:00")!![Calendar.DAY_OF_YEAR])
    }

    @Test
    fun isWithinWindowHandlesAWindowThatWrapsPastMidnight() {
        // A start after the end means the window runs past midnight: 23:00 and 03:00 are inside,
        // noon is outside. A time without seconds is not accepted.
        assertTrue(TimeUtils.isWithinWindow("22:00:00", "06:00:00", "23:00:00"))
        assertTrue(TimeUtils.isWithinWindow("22:00:00", "06:00:00", "03:00:00"))
        assertFalse(TimeUtils.isWithinWindow("22:00:00", "06:00:00", "12:00:00"))
        assertTrue(TimeUtils.isWithinWindow("09:00:00", "17:00:00", "12:00:00"))
        assertFalse(TimeUtils.isWithinWindow("09:00:00", "17:00:00", "18:00:00"))
        assertFalse(TimeUtils.isWithinWindow("09:00:00", "17:00:00", "12:00"))
    }

    @Test
    fun nanosToWallClockMillisAndFormatUtc() {
        val twoSecondsAgo = TimeUtils.nanosToWallClockMillis(SystemClock.elapsedRealtimeNanos() - 2_000_000_000L)
        // One second of tolerance, since the elapsed and wall clocks are read at slightly
        // different moments.
        assertTrue(abs(System.currentTimeMillis() - 2000 - twoSecondsAgo) < 1000)

        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        try {
            // 97,440,000 ms is 27 h 4 min after the epoch, so 1970-01-02T03:04Z; with Tokyo as the
            // default zone the output still matches, so the default zone doesn't affect formatUtc.
            // The finally restores the zone for other tests.
            assertEquals("1970-01-02T03:04Z", TimeUtils.formatUtc(Date(97_440_000L)))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun polylineDecodesAndContainsPoint() {
        // Decoded points are rounded to five decimals, the precision the encoded polyline format
        // keeps, before they are compared.
        assertEquals(
            listOf(LatLng(38.5, -120.2), LatLng(40.7, -120.95), LatLng(43.252, -126.453)),
            PolylineGeo.decodePolyline("_p~iF~ps|U_ulLnnqC_mqNvxq`@").map { LatLng(Math.round(it.latitude * 1e5) / 1e5, Math.round(it.longitude * 1e5) / 1e5) }
        )
        val square = listOf(LatLng(0.0, 0.0), LatLng(0.0, 10.0), LatLng(10.0, 10.0), LatLng(10.0, 0.0))
        for (geodesic in listOf(true, false)) {
            // Both geodesic and straight edges are tried; the corner point (10, 10) counts as
            // inside.
            assertTrue(PolylineGeo.containsPoint(5.0, 5.0, square, geodesic))
            assertFalse(PolylineGeo.containsPoint(15.0, 5.0, square, geodesic))
            assertFalse(PolylineGeo.containsPoint(5.0, -5.0, square, geodesic))
            assertTrue(PolylineGeo.containsPoint(10.0, 10.0, square, geodesic))
        }
        // An empty polygon contains no point.
        assertFalse(PolylineGeo.containsPoint(1.0, 1.0, emptyList(), true))
    }

    @Test
    fun boundingBoxAndGeoMath() {
        val box = BoundingBox(10.0, 5.0, 20.0, 30.0)
        // The arguments are two latitudes then two longitudes, and the constructor orders them, so
        // swapped arguments give an equal box; bottom-left is (5, 20) and top-right (10, 30).
        assertEquals(BoundingBox(5.0, 10.0, 30.0, 20.0), box)
        assertEquals(listOf(5.0, 20.0, 10.0, 30.0), listOf(box.getBottomLeft().latitude, box.getBottomLeft().longitude, box.getTopRight().latitude, box.getTopRight().longitude))
        val subclass = object : BoundingBox(10.0, 5.0, 20.0, 30.0) {}
        // equals compares classes, and both directions are checked so that it stays symmetric.
        assertNotEquals(subclass, box)
        assertNotEquals(box, subclass)

        // floorMod gives a result with the divisor's sign, 359 for -1 where % would give -1;
        // wrapInRange moves 190 to -170 and -190 to 170, a full 360 each way.
        assertEquals(359.0, GeoMath.INSTANCE.floorMod(-1.0, 360.0), 0.0)
        assertEquals(-170.0, GeoMath.INSTANCE.wrapInRange(190.0, -180.0, 180.0), 0.0)
        assertEquals(170.0, GeoMath.INSTANCE.wrapInRange(-190.0, -180.0, 180.0), 0.0)
    }
}
