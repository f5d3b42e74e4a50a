package com.wellaza.pinch.core.logfacade

/**
 * Provides access to the available logger implementations compatible with [Logger].
 */
object LoggerProvider {

    /**
     * Each logger is built only on first access; the default lazy mode synchronizes that creation.
     */
    val emptyLogger: EmptyLogger by lazy {
        EmptyLogger()
    }

    val traceLogger: TraceLogger by lazy {
        TraceLogger()
    }

    val verboseLogger: VerboseLogger by lazy {
        VerboseLogger()
    }

    val infoLogger: InfoLogger by lazy {
        InfoLogger()
    }

    val warningLogger: WarningLogger by lazy {
        WarningLogger()
    }
}
