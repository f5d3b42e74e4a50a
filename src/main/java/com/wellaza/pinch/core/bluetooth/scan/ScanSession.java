/*
 * Lets a caller reset a session or attach scan results to it.
 */
package com.wellaza.pinch.core.bluetooth.scan;

import com.wellaza.pinch.core.scan.PinchScanResult;

public interface ScanSession {
    void reset();

    void attach(PinchScanResult result);
}
