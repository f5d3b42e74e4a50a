/*
 * Holds the backend's SDK settings as one immutable Config that fetch replaces whole. fetch reads
 * the CONFIG endpoint's body, parses it leniently with defaults for anything missing, and reports
 * success as a Boolean.
 */
package com.wellaza.pinch.core.reporting

import android.content.Context
import com.wellaza.pinch.core.api.PinchApi
import com.wellaza.pinch.core.api2.Endpoint
import com.wellaza.pinch.core.api2.readHttpResponse
import com.wellaza.pinch.core.logfacade.PinchLog
import com.wellaza.pinch.core.util.ContextSingleton
import org.json.JSONException
import org.json.JSONObject

/**
 * The SDK's settings from the backend; plain defaults until [fetch] succeeds.
 */
class RemoteConfig private constructor(context: Context) {

    /**
     * Volatile, so a Config set by fetch on one thread is seen by readers on other threads;
     * readers get either the old object or the new one, never a mix.
     */
    @Volatile
    var config = Config()
        private set

    /** Reads the config from [Endpoint.CONFIG]; keeps the current one when that fails. */
    fun fetch(): Boolean {
        // No URL, no response or no body returns false and keeps the current config.
        val body = PinchApi.instance.url(Endpoint.CONFIG)?.readHttpResponse()?.body ?: return false
        return try {
            // Only a body that is not a JSON object throws here, since Config.from reads
            // everything with opt methods.
            config = Config.from(JSONObject(body))
            true
        } catch (e: JSONException) {
            PinchLog.warning(e, "RemoteConfig", "Config is not valid JSON")
            false
        }
    }

    class Config(val privacyConfig: PrivacyConfig = PrivacyConfig(), val beacon: BeaconConfig = BeaconConfig()) {
        companion object {
            fun from(json: JSONObject): Config {
                // A missing or non-object section reads as empty, so all its fields take their
                // defaults.
                val privacy = json.optJSONObject("privacyConfig") ?: JSONObject()
                val beacon = json.optJSONObject("beacon") ?: JSONObject()
                // Missing or non-numeric values fall back too:
                // {"beacon":{"scanPeriodMillis":20000}} gives 20_000 ms scans, 50_000 ms pauses,
                // both priority values at 5_000 and duplicatePeriodMillis 60_000.
                val defaults = BeaconConfig()
                return Config(
                    PrivacyConfig(
                        privacy.optBoolean("includeDeviceId", false),
                        privacy.optString("publicEncryptionKey", "")
                    ),
                    BeaconConfig(
                        beacon.optInt("scanPeriodMillis", defaults.scanPeriodMillis),
                        beacon.optInt("scanBetweenPeriodMillis", defaults.scanBetweenPeriodMillis),
                        beacon.optInt("priorityScanPeriodMillis", defaults.priorityScanPeriodMillis),
                        beacon.optInt("priorityScanBetweenPeriodMillis", defaults.priorityScanBetweenPeriodMillis),
                        DefaultBeaconConfig(
                            beacon.optJSONObject("default")
                                ?.optInt("duplicatePeriodMillis", defaults.default.duplicatePeriodMillis)
                                ?: defaults.default.duplicatePeriodMillis
                        )
                    )
                )
            }
        }
    }

    class PrivacyConfig(val includeDeviceId: Boolean = false, val publicEncryptionKey: String = "")

    class BeaconConfig(
        val scanPeriodMillis: Int = 10_000,
        val scanBetweenPeriodMillis: Int = 50_000,
        val priorityScanPeriodMillis: Int = 5_000,
        val priorityScanBetweenPeriodMillis: Int = 5_000,
        val default: DefaultBeaconConfig = DefaultBeaconConfig()
    )

    class DefaultBeaconConfig(val duplicatePeriodMillis: Int = 60_000)

    companion object : ContextSingleton<RemoteConfig>(::RemoteConfig) {
        val instance: RemoteConfig get() = get()
    }
}
