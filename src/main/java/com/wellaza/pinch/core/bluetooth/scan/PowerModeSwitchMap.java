/*
 * Holds three ordinal-indexed tables, filled once when the class loads, that turn scan power and
 * callback mode constants into small case numbers for switch statements. Both power-mode tables
 * carry the same values: LOW_POWER 1, LOW_LATENCY 2 and BALANCED 3. The callback table gives
 * FIRST_MATCH 1 and ALL_MATCH 2. Constants not assigned keep the array default 0.
 */
package com.wellaza.pinch.core.bluetooth.scan;

public final class PowerModeSwitchMap {
    public static final int[] powerModeSwitchMap;
    public static final int[] powerModeSwitchMap2;
    public static final int[] callbackModeSwitchMap;

    static {
        powerModeSwitchMap = new int[BluetoothScanSettings.ScanPowerMode.values().length];
        powerModeSwitchMap[BluetoothScanSettings.ScanPowerMode.LOW_POWER.ordinal()] = 1;
        powerModeSwitchMap[BluetoothScanSettings.ScanPowerMode.LOW_LATENCY.ordinal()] = 2;
        powerModeSwitchMap[BluetoothScanSettings.ScanPowerMode.BALANCED.ordinal()] = 3;

        powerModeSwitchMap2 = new int[BluetoothScanSettings.ScanPowerMode.values().length];
        powerModeSwitchMap2[BluetoothScanSettings.ScanPowerMode.LOW_POWER.ordinal()] = 1;
        powerModeSwitchMap2[BluetoothScanSettings.ScanPowerMode.LOW_LATENCY.ordinal()] = 2;
        powerModeSwitchMap2[BluetoothScanSettings.ScanPowerMode.BALANCED.ordinal()] = 3;

        callbackModeSwitchMap = new int[BluetoothScanSettings.ScanCallbackMode.values().length];
        callbackModeSwitchMap[BluetoothScanSettings.ScanCallbackMode.FIRST_MATCH.ordinal()] = 1;
        callbackModeSwitchMap[BluetoothScanSettings.ScanCallbackMode.ALL_MATCH.ordinal()] = 2;
    }
}
