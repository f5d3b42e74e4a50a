/*
 * One error record; CrashReporter fills it in and stamps it with the current time.
 */
package com.wellaza.pinch.core.model

/** An error the SDK ran into, kept for the crash reports. */
class SdkException(var from: String?, var cause: String?, var message: String?, var timestamp: Long) {
    var id: Long = 0
}
