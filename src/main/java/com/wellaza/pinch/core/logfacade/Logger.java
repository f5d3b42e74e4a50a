/*
 * Logging facade with six levels: trace, debug, info, warning, error and fatal. Each level comes
 * in two forms: a tag, a message and variable arguments, or the same preceded by a Throwable. How
 * message and arguments are combined, and where output goes, is left to implementations.
 */
package com.wellaza.pinch.core.logfacade;

public interface Logger {
    void logTrace(String tag, String message, Object... args);

    void logTrace(Throwable exception, String tag, String message, Object... args);

    void logDebug(String tag, String message, Object... args);

    void logDebug(Throwable exception, String tag, String message, Object... args);

    void logInfo(String tag, String message, Object... args);

    void logInfo(Throwable exception, String tag, String message, Object... args);

    void logWarning(String tag, String message, Object... args);

    void logWarning(Throwable exception, String tag, String message, Object... args);

    void logError(String tag, String message, Object... args);

    void logError(Throwable exception, String tag, String message, Object... args);

    void logFatal(String tag, String message, Object... args);

    void logFatal(Throwable exception, String tag, String message, Object... args);
}
