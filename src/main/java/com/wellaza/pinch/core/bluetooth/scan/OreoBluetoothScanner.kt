/*
 * Runs passive BLE scans whose results the system delivers as broadcasts to PassiveScanReceiver,
 * through one cached PendingIntent. startScanning and stopScanning act only with a non-null
 * context, an adapter with Bluetooth on and a non-null intent; otherwise they do nothing. Any
 * exception is logged at info level and swallowed. The LE scanner and the intent are built lazily
 * from PinchApi's context on first use, not from the context passed in. The enabled flag is only
 * stored and read back.
 */
package com.wellaza.pinch.core.bluetooth.scan

import android.app.PendingIntent
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.content.Context
import android.content.Intent
import com.wellaza.pinch.core.api.PinchApi
import com.wellaza.pinch.core.bluetooth.beaconScanFilters
import com.wellaza.pinch.core.bluetooth.getBluetoothAdapter
import com.wellaza.pinch.core.bluetooth.isBluetoothOn
import com.wellaza.pinch.core.logfacade.PinchLog

/**
 * Executes passive BLE scans on Android Oreo and above.
 *
 * Executing and managing BLE scans is performed via the [PendingIntent] based approach.
 */
class OreoBluetoothScanner constructor(private val bluetoothScanSettings: BluetoothScanSettings) :
    ScanController {

    private var enabled = false

    /**
     * Resolved on first access, which happens only after the adapter null check and the
     * Bluetooth-on check have passed, because the && conditions short-circuit.
     */
    private val scanner: BluetoothLeScanner by lazy(ScannerLazyInitializer)
    /**
     * Cached per instance, so stopScan receives the same PendingIntent that startScan registered;
     * the platform identifies the scan to stop by this intent.
     */
    private val passiveScanCallbackIntent: PendingIntent? by lazy(PassiveScanCallbackIntentLazyInitializer)

    override fun scheduleScan(initialDelay: Long, period: Long, repeating: Boolean) {
    }

    /**
     * Stops the passive scan registered with [passiveScanCallbackIntent].
     */
    override fun stopScanning(context: Context?) {
        try {
            context?.let { androidContext ->
                val adapter = androidContext.getBluetoothAdapter()
                if (adapter != null && adapter.isBluetoothOn() && passiveScanCallbackIntent != null) {
                    scanner.stopScan(passiveScanCallbackIntent)
                }
            }
        } catch (e: Exception) {
            PinchLog.instance.info(e, "OreoScanner", "Failed to stop bluetooth scan")
        }
    }

    override fun setEnabled(enabled: Boolean) { this.enabled = enabled }

    override fun isActive(): Boolean { return this.enabled }

    /**
     * Starts a passive low-power scan whose results are delivered to [passiveScanCallbackIntent].
     */
    override fun startScanning(context: Context?) {
        try {
            val filters = beaconScanFilters()

            context?.let { bluetoothContext ->
                val adapter = bluetoothContext.getBluetoothAdapter()
                if (adapter != null && adapter.isBluetoothOn() && passiveScanCallbackIntent != null) {
                    // With the functions from ScanSettingsFactory, LOW_POWER always sets a report
                    // delay of 0, and ALL_MATCH leaves the callback type at the builder's default.
                    scanner.startScan(
                            filters,
                            bluetoothScanSettings.createScanSettings(
                                    BluetoothScanSettings.ScanPowerMode.LOW_POWER,
                                    BluetoothScanSettings.ScanCallbackMode.ALL_MATCH
                            ),
                            passiveScanCallbackIntent!!
                    )
                }
            }
        } catch (e: Exception) {
            PinchLog.instance.info(e, "OreoScanner", "Failed to start bluetooth scan")
        }
    }

    private object ScannerLazyInitializer : () -> BluetoothLeScanner {
        override fun invoke(): BluetoothLeScanner {
            val manager = PinchApi.instance.context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            return manager.adapter.bluetoothLeScanner
        }
    }

    /**
     * A broadcast to [PassiveScanReceiver]; mutable, so that the system can add the results.
     */
    private object PassiveScanCallbackIntentLazyInitializer : () -> PendingIntent? {
        override fun invoke(): PendingIntent? {
            val context = PinchApi.instance.context
            // The request code and target intent are fixed, so every scanner instance yields a
            // matching PendingIntent, and FLAG_UPDATE_CURRENT reuses it instead of creating
            // another.
            return PendingIntent.getBroadcast(
                context, 0, Intent(context, PassiveScanReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        }
    }
}
