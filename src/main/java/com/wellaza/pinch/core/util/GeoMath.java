package com.wellaza.pinch.core.util;

/**
 * Internal math utilities shared across modules.
 */
public final class GeoMath {

    public static final GeoMath INSTANCE = new GeoMath();

    private GeoMath() {}

    /** Mercator projection Y. */
    public final double mercatorY(double latRad) {
        // Takes radians. Returns 0 at the equator and diverges as latRad nears ±π/2.
        return Math.log(Math.tan(Math.PI / 4 + latRad / 2));
    }

    /** Modulo that always returns non-negative result. */
    public final double floorMod(double value, double modulo) {
        // Java % keeps the dividend's sign. For example, (-1 % 360 + 360) % 360 = 359, and 370 %
        // 360 = 10.
        return ((value % modulo) + modulo) % modulo;
    }

    /** Wraps value within [min, max) range. */
    public final double wrapInRange(double value, double min, double max) {
        if (value >= min && value < max) return value;
        // This needs max > min. For example, 190 in [-180, 180) becomes floorMod(370, 360) - 180 =
        // -170.
        return floorMod(value - min, max - min) + min;
    }
}
