/*
 * Codes each service state: the hundreds digit picks the service, and the last digit is 0 for
 * disabled, 1 for enabled.
 */
package com.wellaza.pinch.core.model;

public enum ServiceState {
    LocationDisabled(100),
    LocationEnabled(101),
    BluetoothDisabled(200),
    BluetoothEnabled(201),
    WifiDisabled(300),
    WifiEnabled(301);

    private final int code;

    ServiceState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
