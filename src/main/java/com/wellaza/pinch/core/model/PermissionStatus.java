/*
 * Maps each permission state to an integer code, grouped by hundreds: location uses 100–103, then
 * Wi-Fi 200, Bluetooth 300, activity recognition 400.
 */
package com.wellaza.pinch.core.model;

public enum PermissionStatus {
    LocationUndetermined(100),
    LocationDenied(101),
    LocationWhenInUse(102),
    LocationAlways(103),
    WifiPermitted(200),
    BluetoothPermitted(300),
    ActivityRecognitionPermitted(400);

    private final int code;

    PermissionStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
