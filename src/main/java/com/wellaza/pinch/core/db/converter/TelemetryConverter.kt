/*
 * Turns EddystoneTelemetry into a JSON string of four fields and back.
 */
package com.wellaza.pinch.core.db.converter

import com.wellaza.pinch.core.model2.EddystoneTelemetry
import org.json.JSONObject

/** Stores telemetry as JSON text; null stays null both ways. */
class TelemetryConverter {
    /**
     * temperature is widened to double for JSON and narrowed back in fromJson; float to double to
     * float returns the same value.
     */
    fun toJson(telemetry: EddystoneTelemetry?): String? = telemetry?.let {
        JSONObject()
            .put("macAddress", it.macAddress)
            .put("timestampNanos", it.timestampNanos)
            .put("temperature", it.temperature.toDouble())
            .put("batteryMilliVolts", it.batteryMilliVolts)
            .toString()
    }

    fun fromJson(json: String?): EddystoneTelemetry? = json?.let {
        // Text that is not valid JSON, or a missing key, makes these getters throw JSONException.
        val o = JSONObject(it)
        EddystoneTelemetry(
            o.getString("macAddress"),
            o.getLong("timestampNanos"),
            o.getDouble("temperature").toFloat(),
            o.getInt("batteryMilliVolts")
        )
    }
}
