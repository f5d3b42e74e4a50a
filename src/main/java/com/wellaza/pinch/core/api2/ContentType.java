/*
 * Pairs each content type with its media-type string; only JSON is defined.
 */
package com.wellaza.pinch.core.api2;

public enum ContentType {
    ApplicationJson("application/json");

    private final String value;
    ContentType(String v) { this.value = v; }
    public final String getValue() { return value; }
}
