/*
 * Stands in as a ScanController that never scans. It logs its reason once at debug level on
 * construction, its scan calls do nothing, and only the enabled flag is kept, so isActive mirrors
 * setEnabled.
 */
package com.wellaza.pinch.core.bluetooth.scan

import android.content.Context
import com.wellaza.pinch.core.logfacade.PinchLog

class EmptyBluetoothScanner constructor(errorMessage: String) :
    ScanController {
    private var enabled = false

    init {
        PinchLog.instance.debug("EmptyBluetoothScanner", errorMessage)
    }

    override fun scheduleScan(initialDelay: Long, period: Long, repeating: Boolean) {
    }

    override fun startScanning(context: Context?) {
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun isActive(): Boolean {
        return enabled
    }

    override fun stopScanning(context: Context?) {
    }
}
