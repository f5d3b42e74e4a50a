/*
 * Chooses the two builder functions that BluetoothScanSettings applies, based on the SDK level,
 * the manufacturer string and offloaded scan batching support. The callback function takes effect
 * only from Android M. The Samsung power function is used only when batching is supported and the
 * manufacturer matches "samsung" in any case. Each power function sets both a scan mode and a
 * report delay.
 */
package com.wellaza.pinch.core.bluetooth.scan

import android.bluetooth.le.ScanSettings
import android.bluetooth.le.ScanSettings.SCAN_MODE_BALANCED
import android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY
import android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_POWER
import android.os.Build
import com.wellaza.pinch.core.bluetooth.scan.BluetoothScanSettings.ScanCallbackMode
import com.wellaza.pinch.core.bluetooth.scan.BluetoothScanSettings.ScanPowerMode

class ScanSettingsFactory(
    private val androidVersion: Int,
    private val manufacturerId: String,
    private val isOffloadedScanBatchingSupported: Boolean
) {

    private fun isSamsung(manufacturer: String): Boolean {
        // The comparison ignores case, so "Samsung" and "SAMSUNG" both match.
        return manufacturer.equals("samsung", true)
    }

    private fun powerModeFunc(): (ScanSettings.Builder, ScanPowerMode) -> ScanSettings.Builder {
        return if (isSamsung(manufacturerId)) {
            samsungPowerModeFunc()
        } else {
            defaultPowerModeFunc()
        }
    }

    private fun defaultPowerModeFunc(): (ScanSettings.Builder, ScanPowerMode) -> ScanSettings.Builder {
        return DefaultPowerModeFunc
    }

    private fun callbackModeFunc(): (ScanSettings.Builder, ScanCallbackMode) -> ScanSettings.Builder {
        return FirstMatchCallbackModeFunc
    }

    private fun defaultCallbackModeFunc(): (ScanSettings.Builder, ScanCallbackMode) -> ScanSettings.Builder {
        return NoOpCallbackModeFunc
    }

    private fun samsungPowerModeFunc(): (ScanSettings.Builder, ScanPowerMode) -> ScanSettings.Builder {
        return SamsungPowerModeFunc
    }

    fun create(): BluetoothScanSettings {
        // Below M the callback mode is ignored, so a FIRST_MATCH request leaves the builder
        // unchanged.
        val callbackModeFunc = if (androidVersion >= Build.VERSION_CODES.M) {
            callbackModeFunc()
        } else {
            defaultCallbackModeFunc()
        }

        // Without offloaded batching the default function is used even on Samsung devices. For
        // example, Samsung with batching false and BALANCED gives a report delay of 0.
        val powerModeFunc = if (isOffloadedScanBatchingSupported) {
            powerModeFunc()
        } else {
            defaultPowerModeFunc()
        }

        return BluetoothScanSettings(powerModeFunc, callbackModeFunc)
    }

    /**
     * Maps each mode to the matching ScanSettings scan mode with a report delay of 0, so results
     * are reported one by one instead of batched.
     */
    private object DefaultPowerModeFunc : (ScanSettings.Builder, ScanPowerMode) -> ScanSettings.Builder {
        override fun invoke(builder: ScanSettings.Builder, scanPowerMode: ScanPowerMode): ScanSettings.Builder {
            return when(scanPowerMode) {
                ScanPowerMode.BALANCED -> builder.setReportDelay(0).setScanMode(SCAN_MODE_BALANCED)
                ScanPowerMode.LOW_LATENCY -> builder.setReportDelay(0).setScanMode(SCAN_MODE_LOW_LATENCY)
                ScanPowerMode.LOW_POWER -> builder.setReportDelay(0).setScanMode(SCAN_MODE_LOW_POWER)
            }
        }
    }

    // Same as the default, except that balanced mode uses a report delay of 1 ms
    private object SamsungPowerModeFunc : (ScanSettings.Builder, ScanPowerMode) -> ScanSettings.Builder {
        override fun invoke(builder: ScanSettings.Builder, scanPowerMode: ScanPowerMode): ScanSettings.Builder {
            return when(scanPowerMode) {
                // A report delay above zero asks the platform for batched delivery. For example,
                // Samsung with batching supported and BALANCED gives setReportDelay(1) with
                // SCAN_MODE_BALANCED.
                ScanPowerMode.BALANCED -> builder.setReportDelay(1).setScanMode(SCAN_MODE_BALANCED)
                ScanPowerMode.LOW_LATENCY -> builder.setReportDelay(0).setScanMode(SCAN_MODE_LOW_LATENCY)
                ScanPowerMode.LOW_POWER -> builder.setReportDelay(0).setScanMode(SCAN_MODE_LOW_POWER)
            }
        }
    }

    private object FirstMatchCallbackModeFunc : (ScanSettings.Builder, ScanCallbackMode) -> ScanSettings.Builder {
        override fun invoke(builder: ScanSettings.Builder, scanCallbackMode: ScanCallbackMode): ScanSettings.Builder {
            return when(scanCallbackMode) {
                // ALL_MATCH relies on the builder's default callback type; only FIRST_MATCH sets a
                // type explicitly.
                BluetoothScanSettings.ScanCallbackMode.ALL_MATCH -> builder
                BluetoothScanSettings.ScanCallbackMode.FIRST_MATCH -> builder.setCallbackType(ScanSettings.CALLBACK_TYPE_FIRST_MATCH)
            }
        }
    }

    private object NoOpCallbackModeFunc : (ScanSettings.Builder, ScanCallbackMode) -> ScanSettings.Builder {
        override fun invoke(builder: ScanSettings.Builder, callbackMode: ScanCallbackMode): ScanSettings.Builder {
            // Keeps whatever callback type the builder already has, whatever mode is passed.
            return builder
        }
    }
}
