/*
 * Maps each LogLevel constant, by its ordinal, to a fixed case number from 1 to 5 so a switch can
 * branch on it; any unassigned constant reads 0.
 */
package com.wellaza.pinch.core.api;

import com.wellaza.pinch.common.logging.LogLevel;

public final class LogLevelSwitchMap {
    public static final int[] logLevelSwitchMap;

    static {
        logLevelSwitchMap = new int[LogLevel.values().length];
        logLevelSwitchMap[LogLevel.EMPTY.ordinal()] = 1;
        logLevelSwitchMap[LogLevel.TRACE.ordinal()] = 2;
        logLevelSwitchMap[LogLevel.VERBOSE.ordinal()] = 3;
        logLevelSwitchMap[LogLevel.INFO.ordinal()] = 4;
        logLevelSwitchMap[LogLevel.WARNING.ordinal()] = 5;
    }
}
