/*
 * Lists the SDK's log levels; PinchApi.init looks them up by ordinal, so their order matters.
 */
package com.wellaza.pinch.common.logging;

/**
 * How much the SDK logs: each level lets through its own messages and those above it.
 */
public enum LogLevel {
    EMPTY,
    TRACE,
    VERBOSE,
    INFO,
    WARNING
}
