/*
 * Maps each ServiceKind constant, by ordinal, to a case number for switch statements. Location,
 * Bluetooth and Wi-Fi state take 1 to 3, and the four permission kinds take 4 to 7. Unassigned
 * constants read 0.
 */
package com.wellaza.pinch.core.reporting;

import com.wellaza.pinch.core.model.ServiceKind;

public final class StateSwitchMap {
    public static final int[] serviceKindSwitchMap;

    static {
        serviceKindSwitchMap = new int[ServiceKind.values().length];
        serviceKindSwitchMap[ServiceKind.LocationState.ordinal()] = 1;
        serviceKindSwitchMap[ServiceKind.BluetoothState.ordinal()] = 2;
        serviceKindSwitchMap[ServiceKind.WifiState.ordinal()] = 3;
        serviceKindSwitchMap[ServiceKind.LocationPermission.ordinal()] = 4;
        serviceKindSwitchMap[ServiceKind.WifiPermission.ordinal()] = 5;
        serviceKindSwitchMap[ServiceKind.BluetoothPermission.ordinal()] = 6;
        serviceKindSwitchMap[ServiceKind.ActivityRecognitionPermission.ordinal()] = 7;
    }
}
