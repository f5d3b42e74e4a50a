/*
 * Builds an Android ScanSettings from a power mode and a callback mode, handing each choice to a
 * function supplied by the caller, so device-specific rules live outside this class.
 */
package com.wellaza.pinch.core.bluetooth.scan

import android.bluetooth.le.ScanSettings

data class BluetoothScanSettings (
    private val powerModeFunc: (ScanSettings.Builder, ScanPowerMode) -> ScanSettings.Builder,
    private val callbackModeFunc: (ScanSettings.Builder, ScanCallbackMode) -> ScanSettings.Builder
) {
    enum class ScanPowerMode {
        LOW_POWER, LOW_LATENCY, BALANCED
    }

    enum class ScanCallbackMode {
        FIRST_MATCH, ALL_MATCH
    }

    fun createScanSettings(powerMode: ScanPowerMode, callbackMode: ScanCallbackMode): ScanSettings {
        val builder: ScanSettings.Builder = ScanSettings.Builder()

        // The functions' return values are ignored; this relies on the builder setters changing
        // the builder in place.
        powerModeFunc.invoke(builder, powerMode)
        callbackModeFunc.invoke(builder, callbackMode)

        return builder.build()
    }
}
