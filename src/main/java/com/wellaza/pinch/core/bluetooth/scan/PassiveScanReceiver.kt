/*
 * Turns each passive-scan broadcast into PinchScanResults and passes them to the collector.
 */
package com.wellaza.pinch.core.bluetooth.scan

import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.wellaza.pinch.core.bluetooth.toPinchScanResult
import com.wellaza.pinch.core.reporting.BluetoothCollector

/**
 * Receives the results of the passive scan that OreoBluetoothScanner registers with a
 * PendingIntent, and hands them to the collector.
 */
class PassiveScanReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without the result list is ignored; the collector is obtained with this
        // broadcast's own context.
        val results = intent.getParcelableArrayListExtra<ScanResult>(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT) ?: return
        BluetoothCollector.getOrCreate(context).onScanResults(results.map { it.toPinchScanResult() })
    }
}
