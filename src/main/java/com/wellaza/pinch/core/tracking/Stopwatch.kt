/*
 * Holds one start timestamp, taken from SystemClock.elapsedRealtime when start() is called.
 * startTime stays 0 until then, and each later call replaces it.
 */
package com.wellaza.pinch.core.tracking

import android.content.Context
import android.os.SystemClock
import com.wellaza.pinch.core.util.ContextSingleton

class Stopwatch private constructor(context: Context) {

    //start time in elapsedRealTime time
    var startTime: Long = 0
        private set

    fun start() {
        startTime = SystemClock.elapsedRealtime()
    }

    companion object : ContextSingleton<Stopwatch>(::Stopwatch)
}
