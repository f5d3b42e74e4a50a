package com.wellaza.pinch.core.logfacade

import com.wellaza.pinch.core.reporting.CrashReporter

/**
 * Route the logging facade's method to a proper [Logger] implementation.
 */
object PinchLog {
    /**
     * A var, so assigning a different Logger reroutes every later call from all overloads.
     */
    var delegate: Logger = LoggerProvider.infoLogger

    /** Lets Kotlin callers write PinchLog.instance, as Java callers write PinchLog.INSTANCE. */
    val instance: PinchLog get() = this

    /** Logs a plain debug message. */
    fun log(aTag: String, aMessage: String) = debug(aTag, aMessage)

    /**
     * Logs a message which states can be used for debugging or profiling.
     *
     * @param aTag  Used to indicate the source of the log message.
     * @param aMessage The message to be logged.
     * @param args Format arguments.
     */
    fun info(aTag: String, aMessage: String, vararg args: Any) {
        // Only the delegate gets the Pinch:: prefix; the crash reporter gets the bare tag and the
        // unformatted message.
        delegate.logInfo("Pinch::$aTag", aMessage, *args)
        // An empty third argument marks an entry with no throwable.
        CrashReporter.getInstance().log(aTag, aMessage, "")
    }

    /**
     * Logs a message which states can be debugged
     *
     * @param aTag  Used to indicate the source of the log message.
     * @param aMessage The message to be logged.
     * @param args Format arguments.
     * @param silentSend Whether the message is also passed to the crash reporter.
     */
    fun info(aTag: String, aMessage: String, args: Array<Any>, silentSend: Boolean = true) {
        // An Array<Any> third argument selects this overload over the vararg one, since Kotlin
        // prefers the candidate that needs no vararg.
        delegate.logInfo("Pinch::$aTag", aMessage, *args)
        // Defaults to true; passing false keeps the entry out of the crash reporter.
        if(silentSend) CrashReporter.getInstance().log(aTag, aMessage, "")
    }

    /**
     * Logs a message which states can be debugged
     *
     * @param aTag  Used to indicate the source of the log message.
     * @param aMessage The message to be logged.
     * @param args Format arguments.
     */
    fun info(throwable: Throwable, aTag: String, aMessage: String, vararg args: Any) {
        delegate.logInfo(throwable,"Pinch::$aTag", aMessage, *args)
        // Sends "canonicalName: message"; canonicalName is null for anonymous or local classes and
        // message may be null, so either can appear as the text null.
        CrashReporter.getInstance().log(aTag, aMessage, "${throwable.javaClass.canonicalName}: ${throwable.message}")
    }

    /**
     * Logs a message which states can be debugged
     *
     * @param aTag  Used to indicate the source of the log message.
     * @param aMessage The message to be logged.
     * @param args Format arguments.
     * @param silentSend Whether the message is also passed to the crash reporter.
     */
    fun info(throwable: Throwable, aTag: String, aMessage: String, args: Array<Any>, silentSend: Boolean = true) {
        delegate.logInfo(throwable,"Pinch::$aTag", aMessage, *args)
        if(silentSend) CrashReporter.getInstance().log(aTag, aMessage, "${throwable.javaClass.canonicalName}: ${throwable.message}")
    }

    /**
     * Logs a message which states can be debugged
     *
     * @param aTag  Used to indicate the source of the log message.
     * @param aMessage The message to be logged.
     * @param args Format arguments.
     */
    fun debug(aTag: String, aMessage: String, vararg args: Any) {
        // Unlike the other overloads, this one never forwards to the crash reporter.
        delegate.logDebug("Pinch::$aTag", aMessage, *args)
    }

    /**
     * Logs a message which states can be debugged
     *
     * @param aTag  Used to indicate the source of the log message.
     * @param aMessage The message to be logged.
     * @param args Format arguments.
     * @param silentSend Whether the message is also passed to the crash reporter.
     */
    fun debug(aTag: String, aMessage: String, args: Array<Any>, silentSend: Boolean = true) {
        delegate.logDebug("Pinch::$aTag", aMessage, *args)
        if(silentSend) CrashReporter.getInstance().log(aTag, aMessage, "")
    }

    /**
     * Logs a message which states can be debugged
     *
     * @param aTag  Used to indicate the source of the log message.
     * @param aMessage The message to be logged.
     * @param args Format arguments.
     */
    fun debug(throwable: Throwable, aTag: String, aMessage: String, vararg args: Any) {
        delegate.logDebug(throwable, "Pinch::$aTag", aMessage, *args)
        CrashReporter.getInstance().log(aTag, aMessage, "${throwable.javaClass.canonicalName}: ${throwable.message}")
    }

    /**
     * Logs a message which states can be debugged
     *
     * @param aTag  Used to indicate the source of the log message.
     * @param aMessage The message to be logged.
     * @param args Format arguments.
     */
    fun warning(aTag: String, aMessage: String, vararg args: Any) {
        delegate.logWarning("Pinch::$aTag", aMessage, *args)
        CrashReporter.getInstance().log(aTag, aMessage, "")
    }

    /**
     * Logs a message which states can be debugged
     *
     * @param aTag  Used to indicate the source of the log message.
     * @param aMessage The message to be logged.
     * @param args Format arguments.
     * @param silentSend Whether the message is also passed to the crash reporter.
     */
    fun warning(aTag: String, aMessage: String, args: Array<Any>, silentSend: Boolean = true) {
        delegate.logWarning("Pinch::$aTag", aMessage, *args)
        if(silentSend) CrashReporter.getInstance().log(aTag, aMessage, "")
    }

    /**
     * Logs a message which states can be debugged
     *
     * @param aTag  Used to indicate the source of the log message.
     * @param aMessage The message to be logged.
     * @param args Format arguments.
     */
    fun warning(throwable: Throwable, aTag: String, aMessage: String, vararg args: Any) {
        delegate.logWarning(throwable, "Pinch::$aTag", aMessage, *args)
        CrashReporter.getInstance().log(aTag, aMessage, "${throwable.javaClass.canonicalName}: ${throwable.message}")
    }

    /**
     * Logs a message which states can be debugged
     *
     * @param aTag  Used to indicate the source of the log message.
     * @param aMessage The message to be logged.
     * @param args Format arguments.
     */
    fun error(throwable: Throwable, aTag: String, aMessage: String, vararg args: Any) {
        // There is no silentSend variant for errors, so every error reaches the crash reporter.
        delegate.logError(throwable, "Pinch::$aTag", aMessage, *args)
        CrashReporter.getInstance().log(aTag, aMessage, "${throwable.javaClass.canonicalName}: ${throwable.message}")
    }

    /**
     * Logs a message which states can be debugged
     *
     * @param aTag  Used to indicate the source of the log message.
     * @param aMessage The message to be logged.
     * @param args Format arguments.
     */
    fun trace(throwable: Throwable, aTag: String, aMessage: String, vararg args: Any) {
        delegate.logTrace(throwable, "Pinch::$aTag", aMessage, *args)
        CrashReporter.getInstance().log(aTag, aMessage, "${throwable.javaClass.canonicalName}: ${throwable.message}")
    }
}
