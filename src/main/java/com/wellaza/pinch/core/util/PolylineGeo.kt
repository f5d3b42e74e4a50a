/*
 * Turns encoded polyline strings into LatLng lists and tests whether a point lies inside a
 * polygon. containsPoint walks each edge with longitudes taken relative to the edge start, and
 * edgeCrossesRay decides whether the point's ray crosses that edge, using a great-circle or a
 * Mercator-based comparison.
 */
package com.wellaza.pinch.core.util

import com.wellaza.pinch.core.model.LatLng

object PolylineGeo {
    /**
     * Decodes an encoded polyline string into its list of points.
     */
    fun decodePolyline(encodedPath: String): List<LatLng> {
        val len = encodedPath.length
        val path = mutableListOf<LatLng>()
        var index = 0
        var lat = 0
        var lng = 0

        while (index < len) {
            // Starting at 1 and subtracting an extra 1 from each character lets plain addition
            // rebuild the 5-bit chunks; a b at or above 0x1f marks a continuation character.
            var result = 1
            var shift = 0
            var b: Int
            do {
                b = encodedPath[index++].code - 63 - 1
                result += b shl shift
                shift += 5
            } while (b >= 0x1f)
            // The lowest bit carries the sign: result 4 gives +2, while result 3 gives the
            // complement of 1, which is -2.
            lat += if (result and 1 != 0) (result shr 1).inv() else result shr 1

            result = 1
            shift = 0
            do {
                b = encodedPath[index++].code - 63 - 1
                result += b shl shift
                shift += 5
            } while (b >= 0x1f)
            lng += if (result and 1 != 0) (result shr 1).inv() else result shr 1

            // lat and lng add up deltas in units of 1e-5 degrees.
            path.add(LatLng(lat * 1e-5, lng * 1e-5))
        }

        return path
    }

    /**
     * Ray-casting test: counts the polygon edges crossed by a ray from the point;
     * an odd count means the point lies inside.
     */
    fun containsPoint(argLat: Double, argLng: Double, polygon: List<LatLng>, geodesic: Boolean): Boolean {
        if (polygon.isEmpty()) return false
        val latRad = Math.toRadians(argLat)
        val lngRad = Math.toRadians(argLng)
        // Starting from the last vertex makes the closing edge, from last to first, the first edge
        // tested.
        val last = polygon.last()
        var prevLat = Math.toRadians(last.latitude)
        var prevLng = Math.toRadians(last.longitude)
        var crossings = 0
        for (point in polygon) {
            val lngOffset = GeoMath.INSTANCE.wrapInRange(lngRad - prevLng, -Math.PI, Math.PI)
            // A point that sits on a vertex counts as inside.
            if (latRad == prevLat && lngOffset == 0.0) return true
            val plat = Math.toRadians(point.latitude)
            val plng = Math.toRadians(point.longitude)
            if (edgeCrossesRay(prevLat, plat, GeoMath.INSTANCE.wrapInRange(plng - prevLng, -Math.PI, Math.PI), latRad, lngOffset, geodesic)) {
                crossings += 1
            }
            prevLat = plat
            prevLng = plng
        }
        return (crossings and 1) != 0
    }

    private fun edgeCrossesRay(
        lat1: Double, lat2: Double, lngDelta: Double,
        lat: Double, lng: Double, geodesic: Boolean,
    ): Boolean {
        // The edge is skipped unless the point's offset lies in the edge's longitude span, from 0
        // inclusive to lngDelta exclusive.
        if ((lng >= 0 && lng >= lngDelta) || (lng < 0 && lng < lngDelta)) return false
        if (lat <= -Math.PI / 2) return false
        // Edges that touch a pole are never counted.
        if (lat1 <= -Math.PI / 2 || lat2 <= -Math.PI / 2) return false
        if (lat1 >= Math.PI / 2 || lat2 >= Math.PI / 2) return false
        if (lngDelta <= -Math.PI) return false
        // A crossing counts where the point is at or north of the edge; when both endpoints are in
        // one hemisphere, straight interpolation settles it.
        val intersectLat = (lat1 * (lngDelta - lng) + lat2 * lng) / lngDelta
        if (lat1 >= 0 && lat2 >= 0 && lat < intersectLat) return false
        if (lat1 <= 0 && lat2 <= 0 && lat >= intersectLat) return true
        if (lat >= Math.PI / 2) return true
        return if (geodesic) Math.tan(lat) >= tangentInterpolate(lat1, lat2, lngDelta, lng)
        else GeoMath.INSTANCE.mercatorY(lat) >= interpolateNormalized(lat1, lat2, lngDelta, lng)
    }

    private fun interpolateNormalized(lat1: Double, lat2: Double, lngDelta: Double, lng: Double): Double =
        (GeoMath.INSTANCE.mercatorY(lat1) * (lngDelta - lng) + GeoMath.INSTANCE.mercatorY(lat2) * lng) / lngDelta

    /**
     * Along a great circle, the tangent of latitude is this sine-weighted blend of the two
     * endpoint tangents.
     */
    private fun tangentInterpolate(lat1: Double, lat2: Double, lngDelta: Double, lng: Double): Double {
        val t1 = Math.tan(lat1)
        val t2 = Math.tan(lat2)
        return (t1 * Math.sin(lngDelta - lng) + t2 * Math.sin(lng)) / Math.sin(lngDelta)
    }
}
