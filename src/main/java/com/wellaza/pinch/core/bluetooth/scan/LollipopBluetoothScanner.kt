/*
 * Runs BLE scans on a timer on the main looper. scheduleScan posts a runnable that starts a scan,
 * posts the matching stop after the period and, when repeating, posts itself again. Every result,
 * single or batched, goes to BluetoothCollector as PinchScanResults, and start and stop failures
 * are logged rather than thrown.
 */
package com.wellaza.pinch.core.bluetooth.scan

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.wellaza.pinch.core.api.PinchApi
import com.wellaza.pinch.core.bluetooth.beaconScanFilters
import com.wellaza.pinch.core.bluetooth.getBluetoothAdapter
import com.wellaza.pinch.core.bluetooth.toPinchScanResult
import com.wellaza.pinch.core.logfacade.PinchLog
import com.wellaza.pinch.core.reporting.BluetoothCollector

/**
 * Executes BLE scans with a [ScanCallback] on Android 5.0 to 7.1, on the schedule that
 * [scheduleScan] sets.
 */
class LollipopBluetoothScanner constructor(private val bluetoothScanSettings: BluetoothScanSettings) :
    ScanController {

    private var enabled = false

    /**
     * Bound to the main looper, so every scheduled start and stop runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val callback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Wraps the single result so both callbacks share one path into the collector.
            onBatchScanResults(listOf(result))
        }

        override fun onBatchScanResults(results: List<ScanResult>) {
            BluetoothCollector.get().onScanResults(results.map { it.toPinchScanResult() })
        }

        override fun onScanFailed(errorCode: Int) {
            PinchLog.instance.info("LollipopScanner", "Bluetooth scan failed: $errorCode")
        }
    }

    /**
     * After [initialDelay], scans for [period]; with [repeating], waits [initialDelay] again and
     * so on. A new schedule replaces the one before.
     */
    override fun scheduleScan(initialDelay: Long, period: Long, repeating: Boolean) {
        // Clears every pending post, including a stop or restart of the previous schedule, before
        // the new one is posted.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(object : Runnable {
            override fun run() {
                // Read at each run, so PinchApi.init must have been called before the first delay
                // ends; the same context is used for the matching stop.
                val context = PinchApi.instance.context
                startScanning(context)
                handler.postDelayed({
                    stopScanning(context)
                    // this is the enclosing Runnable, so it posts itself again: a delay of 50_000
                    // and a period of 10_000 scan from 50 s to 60 s, then from 110 s to 120 s, and
                    // so on.
                    if (repeating) handler.postDelayed(this, initialDelay)
                }, period)
            }
        }, initialDelay)
    }

    override fun startScanning(context: Context?) {
        try {
            // A null context, adapter or LE scanner turns the call into a silent no-op through the
            // safe calls.
            context?.getBluetoothAdapter()?.bluetoothLeScanner?.startScan(
                beaconScanFilters(),
                bluetoothScanSettings.createScanSettings(
                    BluetoothScanSettings.ScanPowerMode.LOW_POWER,
                    BluetoothScanSettings.ScanCallbackMode.ALL_MATCH
                ),
                callback
            )
        } catch (e: Exception) {
            PinchLog.instance.info(e, "LollipopScanner", "Failed to start bluetooth scan")
        }
    }

    override fun setEnabled(enabled: Boolean) { this.enabled = enabled }

    override fun isActive(): Boolean { return this.enabled }

    override fun stopScanning(context: Context?) {
        try {
            context?.getBluetoothAdapter()?.bluetoothLeScanner?.stopScan(callback)
        } catch (e: Exception) {
            PinchLog.instance.info(e, "LollipopScanner", "Failed to stop bluetooth scan")
        }
    }
}
