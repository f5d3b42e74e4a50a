/*
 * Writes SDK errors to the SdkException table, each stamped with the current time.
 */
package com.wellaza.pinch.core.reporting

import android.content.Context
import com.wellaza.pinch.core.db.PinchDatabase
import com.wellaza.pinch.core.model.SdkException
import com.wellaza.pinch.core.util.ContextSingleton

/**
 * Keeps the SDK's errors as SdkException rows in its database.
 */
class CrashReporter private constructor(context: Context) {

    /**
     * The DAO is taken once, when the reporter is constructed.
     */
    private val dao = PinchDatabase.getOrCreate(context).sdkExceptionDao()

    fun report(from: String, cause: String, message: String) {
        dao.insert(SdkException(from, cause, message, System.currentTimeMillis()))
    }

    /** Keeps the entries that carry a throwable; an empty [throwable] marks one without. */
    fun log(tag: String, message: String, throwable: String) {
        // The tag becomes from and the throwable text becomes cause; log("Scan", "failed", "")
        // stores nothing.
        if (throwable.isNotEmpty()) report(tag, throwable, message)
    }

    companion object : ContextSingleton<CrashReporter>(::CrashReporter) {
        fun getInstance(): CrashReporter = get()
    }
}
