/*
 * Names the device services and permissions whose state can be tracked.
 */
package com.wellaza.pinch.core.model;

public enum ServiceKind {
    LocationState,
    BluetoothState,
    WifiState,
    ActivityState,
    LocationPermission,
    WifiPermission,
    BluetoothPermission,
    ActivityRecognitionPermission
}
