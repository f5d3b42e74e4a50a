package com.wellaza.pinch.core.callback;

import com.wellaza.pinch.core.scan.PinchScanResult;

/**
 * Reads a record of the given type from a scan result; null when the result holds none.
 */
public interface Callback<T> {
    T parseResult(PinchScanResult result);
}
