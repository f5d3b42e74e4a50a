package com.wellaza.pinch.core.logfacade

/**
 * The base class for all the loggers.
 */
abstract class BaseLogger : Logger {
     /**
     * Formats the message if is necessary.
     *
     * @param aMessage Message to be logged.
     * @param aArgs if the message is a formatted string, these are the args.
     * @return The formatted String.
     */
    protected fun format(aMessage: String, vararg aArgs: Any): String =
        if (aArgs.isNotEmpty()) {
            // Any specifier without a matching argument makes String.format throw rather than
            // return text.
            String.format(aMessage, *aArgs)
        } else {
            // With no args the message is returned as is, so a literal % in it is never parsed.
            aMessage
        }

    /**
     * Hook for writing a message; currently does nothing.
     *
     * @param aTag Tag of the log message.
     * @param aMsg The actual message to be logged.
     */
    protected fun log(aTag: String, aMsg: String) {
    }
}
