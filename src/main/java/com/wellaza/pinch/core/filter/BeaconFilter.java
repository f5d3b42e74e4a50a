/*
 * Decides whether a scan result goes to a parser; BluetoothCollector tests a filter before
 * parsing.
 */
package com.wellaza.pinch.core.filter;

import com.wellaza.pinch.core.scan.PinchScanResult;

/**
 * Tells whether a scan result holds the kind of beacon record a parser reads.
 */
public interface BeaconFilter {
    boolean matchesResult(PinchScanResult result);
}
