/*
 * Routes all twelve log methods into one write that drops messages below a minimum Android
 * priority and sends the rest to the matching android.util.Log call. The five subclasses differ
 * only in that minimum, from letting nothing through to letting through warnings and above.
 */
package com.wellaza.pinch.core.logfacade

import android.util.Log

/**
 * Writes each message at or above [minPriority] to Android's log, at the priority of its level:
 * trace VERBOSE, debug DEBUG, info INFO, warning WARN, error ERROR, fatal ASSERT.
 */
abstract class PriorityLogger(private val minPriority: Int) : BaseLogger() {

    /**
     * The priority test runs before format, so a dropped message is never formatted; InfoLogger's
     * minimum is Log.INFO, 4, so logDebug at 3 is dropped and logWarning at 5 is written with
     * Log.w.
     */
    private fun write(priority: Int, exception: Throwable?, tag: String, message: String, args: Array<out Any>) {
        if (priority < minPriority) return
        val text = format(message, *args)
        // Each method below passes one of Android's six priority constants, so only logFatal's
        // Log.ASSERT reaches the else branch.
        when (priority) {
            Log.VERBOSE -> Log.v(tag, text, exception)
            Log.DEBUG -> Log.d(tag, text, exception)
            Log.INFO -> Log.i(tag, text, exception)
            Log.WARN -> Log.w(tag, text, exception)
            Log.ERROR -> Log.e(tag, text, exception)
            else -> Log.wtf(tag, text, exception)
        }
    }

    /**
     * The vararg array is handed on and spread again into format.
     */
    override fun logTrace(tag: String, message: String, vararg args: Any) = write(Log.VERBOSE, null, tag, message, args)

    override fun logTrace(exception: Throwable, tag: String, message: String, vararg args: Any) =
        write(Log.VERBOSE, exception, tag, message, args)

    override fun logDebug(tag: String, message: String, vararg args: Any) = write(Log.DEBUG, null, tag, message, args)

    override fun logDebug(exception: Throwable, tag: String, message: String, vararg args: Any) =
        write(Log.DEBUG, exception, tag, message, args)

    override fun logInfo(tag: String, message: String, vararg args: Any) = write(Log.INFO, null, tag, message, args)

    override fun logInfo(exception: Throwable, tag: String, message: String, vararg args: Any) =
        write(Log.INFO, exception, tag, message, args)

    override fun logWarning(tag: String, message: String, vararg args: Any) = write(Log.WARN, null, tag, message, args)

    override fun logWarning(exception: Throwable, tag: String, message: String, vararg args: Any) =
        write(Log.WARN, exception, tag, message, args)

    override fun logError(tag: String, message: String, vararg args: Any) = write(Log.ERROR, null, tag, message, args)

    override fun logError(exception: Throwable, tag: String, message: String, vararg args: Any) =
        write(Log.ERROR, exception, tag, message, args)

    /**
     * Log.ASSERT is the highest priority, so every logger except EmptyLogger writes fatal
     * messages.
     */
    override fun logFatal(tag: String, message: String, vararg args: Any) = write(Log.ASSERT, null, tag, message, args)

    override fun logFatal(exception: Throwable, tag: String, message: String, vararg args: Any) =
        write(Log.ASSERT, exception, tag, message, args)
}

/** Lets no message through. */
class EmptyLogger : PriorityLogger(Int.MAX_VALUE)

/** Lets every level through, from trace up. */
class TraceLogger : PriorityLogger(Log.VERBOSE)

/** Lets debug and the levels above it through. */
class VerboseLogger : PriorityLogger(Log.DEBUG)

/** Lets info and the levels above it through. */
class InfoLogger : PriorityLogger(Log.INFO)

/** Lets warning and the levels above it through. */
class WarningLogger : PriorityLogger(Log.WARN)
