/*
 * Converts a Date to its epoch milliseconds and back with nothing lost.
 */
package com.wellaza.pinch.core.db.converter

import java.util.Date

/** Stores a Date as its milliseconds since the epoch. */
class DateConverter {
    fun toEpochMillis(date: Date): Long = date.time

    fun fromEpochMillis(millis: Long): Date = Date(millis)
}
