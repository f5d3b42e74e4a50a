package com.wellaza.pinch.core.api2;

import com.wellaza.pinch.core.logfacade.PinchLog;

import java.net.URL;

import kotlin.collections.SetsKt;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

/**
 * API endpoints; paths are appended to the default base URL unless they are absolute.
 */
public enum Endpoint {

    CONFIG("/config"),
    LOCATION_EVENT("/events/locations"),
    ACTIVITY_EVENT("/events/activities"),
    WIFI_EVENT("/events/wifi"),
    BEACON_EVENT("/events/beacons"),
    METRIC_EVENT("/events/metrics"),
    CUSTOM_EVENT("/events/custom"),
    LOG_EVENT("/events/logs"),
    GENDER_RESOLVER("/gender/"),
    INSTALLATION_INFO("/events/installations"),
    DEMOGRAPHIC_PROFILE("/events/demographicprofiles"),
    LOCATION_EVENT_LIVE("/events/locations/live"),
    LOCATION_EVENT_LIVE_FAILED("/events/locations/live/failed"),
    BEACON_EVENT_LIVE("/events/beacons/live"),
    BEACON_EVENT_LIVE_FAILED("/events/beacons/live/failed"),
    REMOTE_MESSAGES("/messaging/messages"),

    // ── Full URLs (no base) ──────────────────────────────────────────────────
    LOCATION_AGGREGATION("https://storage.example/geo/nogk");

    private final String path;

    Endpoint(String path) {
        this.path = path;
    }

    public final String getPath() {
        return path;
    }

    /**
     * Resolves this endpoint's full URL.
     *
     * @param customUrl a path or absolute URL used instead of this endpoint's own; pass null or blank to use the endpoint's.
     * @return the resolved [URL], or null if the URL is malformed.
     */
    public final URL resolve(String customUrl) {
        // A null or blank override falls back to this endpoint's own path.
        if (customUrl == null || StringsKt.isBlank(customUrl)) {
            return isAbsolute(path)
                    ? buildUrl("", path)
                    : buildUrl("https://backend.example/api/v1", path);
        } else {
            return isAbsolute(customUrl)
                    ? buildUrl("", customUrl)
                    : buildUrl("https://backend.example/api/v1", customUrl);
        }
    }

    // ── Private helpers ─────────────────────────────────────────────────────
    private URL buildUrl(String base, String suffix) {
        // Any construction failure is logged and turned into null, so callers must check for null.
        try {
            return new URL(base + suffix);
        } catch (Exception e) {
            PinchLog.INSTANCE.trace(e, "API", "Failed to create URL");
            return null;
        }
    }

    private boolean isAbsolute(String url) {
        return new Regex("^(?:[a-z]+:)?//", SetsKt.setOf(RegexOption.IGNORE_CASE)).containsMatchIn(url);
    }

}
