package com.wellaza.pinch.core.bluetooth.scan;

import com.wellaza.pinch.core.scan.ScanResult2;

/**
 * Results are attached one at a time; reset takes no argument.
 */
public interface ScanSession {
    void reset();

    void attach(ScanResult2 result);
}
