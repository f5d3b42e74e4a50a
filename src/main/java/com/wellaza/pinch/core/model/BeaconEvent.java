/*
 * Holds one beacon sighting as BluetoothCollector builds it: identity and signal data come through
 * the constructor, while provider and telemetry are set afterwards through setters.
 */
package com.wellaza.pinch.core.model;

import com.wellaza.pinch.core.model2.EddystoneTelemetry;

/**
 * A beacon sighting, with the location where it was seen and the telemetry of the same device
 * where there are any.
 */
public class BeaconEvent {
    /**
     * Matches the table's AUTOINCREMENT id column; it stays 0 until setId is called.
     */
    private long id;
    private String provider;
    /**
     * May be null; the table's telemetry column is nullable TEXT.
     */
    private EddystoneTelemetry telemetry;
    private String uuid;
    private int major;
    private int minor;
    private String macAddress;
    /**
     * BluetoothCollector stores 0 here, and in major and minor, when the record lacks a value.
     */
    private int rssi;
    /**
     * Wall-clock milliseconds in BluetoothCollector's events, converted from the record's
     * nanosecond timestamp.
     */
    private long timestamp;
    /**
     * Boxed so it can be null; BluetoothCollector passes the record's txPower.
     */
    private Integer calibratedPower;
    /**
     * Null in the events BluetoothCollector stores; the table keeps the location in its loc_
     * columns.
     */
    private LocationEvent location;

    public BeaconEvent(String uuid, int major, int minor, String macAddress, int rssi, long timestamp,
                       Integer calibratedPower, LocationEvent location) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.macAddress = macAddress;
        this.rssi = rssi;
        this.timestamp = timestamp;
        this.calibratedPower = calibratedPower;
        this.location = location;
    }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getProvider() { return provider; }

    public void setProvider(String provider) { this.provider = provider; }

    public EddystoneTelemetry getTelemetry() { return telemetry; }

    public void setTelemetry(EddystoneTelemetry telemetry) { this.telemetry = telemetry; }

    public String getUuid() { return uuid; }

    public int getMajor() { return major; }

    public int getMinor() { return minor; }

    public String getMacAddress() { return macAddress; }

    public int getRssi() { return rssi; }

    public long getTimestamp() { return timestamp; }

    public Integer getCalibratedPower() { return calibratedPower; }

    public LocationEvent getLocation() { return location; }
}
