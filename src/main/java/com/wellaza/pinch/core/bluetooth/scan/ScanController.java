/*
 * Contract for a scanner that can be toggled, started or stopped with a Context, scheduled, and
 * queried.
 */
package com.wellaza.pinch.core.bluetooth.scan;

import android.content.Context;

public interface ScanController {
    void setEnabled(boolean enabled);

    void startScanning(Context context);

    void scheduleScan(long delayMillis, long durationMillis, boolean repeating);

    boolean isActive();

    void stopScanning(Context context);
}
