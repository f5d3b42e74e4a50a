/*
 * Holds a latitude/longitude box as sorted bounds and returns its four corners as Location
 * objects. Both constructors go through the primary one, which sorts the values, so the order of
 * the given points never matters.
 */
package com.wellaza.pinch.core.geohash

import android.location.Location

/**
 * Simple Bounding Box class to represent a small portion of Earth with four corners and two dimensions
 */
open class BoundingBox(latitude1 : Double, latitude2 : Double, longitude1 : Double, longitude2 : Double) {
    /**
     * Example: latitudes 10 and 5 with longitudes 7 and -3 give min latitude 5, max latitude 10,
     * min longitude -3 and max longitude 7.
     */
    private val minLongitude = longitude1.coerceAtMost(longitude2)
    private val maxLongitude = longitude1.coerceAtLeast(longitude2)
    private val minLatitude = latitude1.coerceAtMost(latitude2)
    private val maxLatitude = latitude1.coerceAtLeast(latitude2)

    constructor(p1: Location, p2: Location) : this(p1.latitude, p2.latitude, p1.longitude, p2.longitude)

    /**
     * Each call builds a fresh Location, so callers may change it without altering the box.
     */
    fun getBottomLeft() = Location("javaClass").apply {
        latitude = minLatitude
        longitude = minLongitude
    }

    fun getBottomRight() = Location("javaClass").apply {
        latitude = minLatitude
        longitude = maxLongitude
    }

    fun getTopLeft() = Location("javaClass").apply {
        latitude = maxLatitude
        longitude = minLongitude
    }

    fun getTopRight() = Location("javaClass").apply {
        latitude = maxLatitude
        longitude = maxLongitude
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The classes must match exactly, so a subclass instance never equals a plain BoundingBox.
        if (javaClass != other?.javaClass) return false

        other as BoundingBox

        if (minLatitude != other.minLatitude) return false
        if (maxLatitude != other.maxLatitude) return false
        if (minLongitude != other.minLongitude) return false
        if (maxLongitude != other.maxLongitude) return false

        return true
    }

    /**
     * Mixes the same four bounds that equals compares, so equal boxes always hash alike.
     */
    override fun hashCode(): Int {
        var result = minLatitude.hashCode()
        result = 31 * result + maxLatitude.hashCode()
        result = 31 * result + minLongitude.hashCode()
        result = 31 * result + maxLongitude.hashCode()
        return result
    }

    override fun toString(): String {
        return "{topLeft: ${getTopLeft()}, topRight: ${getTopRight()}, bottomLeft: ${getBottomLeft()}, bottomRight: ${getBottomRight()}}"
    }
}
