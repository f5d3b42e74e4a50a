/*
 * Clock helpers: they schedule the next run of a daily HH:mm:ss time, test whether a time of day
 * falls in a window that may wrap past midnight, turn elapsed-realtime nanoseconds into wall-clock
 * millis, and format dates in UTC. The time-of-day methods check each string against the same
 * strict 24-hour pattern before parsing, then copy the parsed hour, minute and second onto
 * Calendars.
 */
package com.wellaza.pinch.core.util

import android.os.SystemClock
import com.wellaza.pinch.core.logfacade.PinchLog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object TimeUtils {

    /**
     * Returns null unless argTime is strict 24-hour HH:mm:ss. Otherwise gives today's date at that
     * time, or tomorrow's if already passed at argCurrentTime (HH:mm:ss, now by default): at
     * 18:00:00, "09:30:00" gives tomorrow 09:30:00.
     */
    fun nextOccurrence(argTime: String, argCurrentTime: String = SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().time)): Calendar? {
        if (!"^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$".toRegex().matches(argTime)) {
            return null
        }
        val currentCalendar = Calendar.getInstance()
        val argCal = Calendar.getInstance()
        // Only hour, minute and second are copied from the parsed times; the date and milliseconds
        // come from the moment each Calendar was created.
        argCal.time = SimpleDateFormat("HH:mm:ss").parse(argCurrentTime)
        currentCalendar[Calendar.HOUR_OF_DAY] = argCal[Calendar.HOUR_OF_DAY]
        currentCalendar[Calendar.MINUTE] = argCal[Calendar.MINUTE]
        currentCalendar[Calendar.SECOND] = argCal[Calendar.SECOND]
        val tempCal = Calendar.getInstance()
        tempCal.time = SimpleDateFormat("HH:mm:ss").parse(argTime)
        val checkCal = Calendar.getInstance()
        checkCal[Calendar.HOUR_OF_DAY] = tempCal[Calendar.HOUR_OF_DAY]
        checkCal[Calendar.MINUTE] = tempCal[Calendar.MINUTE]
        checkCal[Calendar.SECOND] = tempCal[Calendar.SECOND]
        // A time already passed today is scheduled for tomorrow
        if (checkCal.time.before(currentCalendar.time)) {
            checkCal.add(Calendar.DAY_OF_MONTH, 1)
        }
        return checkCal
    }

    /**
     * Returns true when argCurrentTime falls in [start, end). For 09:00:00–17:00:00, 10:00:00
     * gives true and 17:00:00 gives false. For 22:00:00–06:00:00, 02:00:00 gives true and 07:00:00
     * gives false. When start equals end, every other time gives true. Any badly formatted string
     * gives false.
     */
    fun isWithinWindow(
        argStartTime: String,
        argEndTime: String,
        argCurrentTime: String
    ): Boolean {
        if (!"^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$".toRegex().matches(argStartTime)) {
            return false
        }
        if (!"^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$".toRegex().matches(argEndTime)) {
            return false
        }
        if (!"^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$".toRegex().matches(argCurrentTime)) {
            return false
        }

        val startDate: Date = SimpleDateFormat("HH:mm:ss").parse(argStartTime)
        val startCalendar = Calendar.getInstance()
        startCalendar.time = startDate
        val currentDate: Date = SimpleDateFormat("HH:mm:ss").parse(argCurrentTime)
        val currentCalendar = Calendar.getInstance()
        currentCalendar.time = currentDate
        val endDate: Date = SimpleDateFormat("HH:mm:ss").parse(argEndTime)
        val endCalendar = Calendar.getInstance()
        endCalendar.time = endDate
        var checkStartTime = startDate
        var checkEndTime = endDate
        var checkCurrentTime = currentDate
        // The parsed times share one base date. Current and start each move a day later when they
        // come before end, which orders all three across midnight. End itself moves only if
        // current still lies after it.
        if (checkCurrentTime.compareTo(checkEndTime) < 0) {
            currentCalendar.add(Calendar.DAY_OF_MONTH, 1)
            checkCurrentTime = currentCalendar.time
        }
        if (checkStartTime.compareTo(checkEndTime) < 0) {
            startCalendar.add(Calendar.DAY_OF_MONTH, 1)
            checkStartTime = startCalendar.time
        }
        return if (checkCurrentTime.before(checkStartTime)) {
            PinchLog.log("DU", "Time is Lesser ")
            false
        } else {
            if (checkCurrentTime.after(checkEndTime)) {
                endCalendar.add(Calendar.DAY_OF_MONTH, 1)
                checkEndTime = endCalendar.time
            }
            PinchLog.log("DU", "Comparing , Start Time /n $checkStartTime")
            PinchLog.log("DU", "Comparing , End Time /n $checkEndTime")
            PinchLog.log("DU", "Comparing , Current Time /n $checkCurrentTime")
            if (checkCurrentTime.before(checkEndTime)) {
                PinchLog.log("DU", "RESULT, Time lies b/w")
                true
            } else {
                PinchLog.log("DU", "RESULT, Time is not b/w")
                false
            }
        }
    }

    /**
     * Takes nanos on the elapsedRealtime clock: with a wall clock of 1,000,000 ms, elapsedRealtime
     * of 400 ms and nanos of 300,000,000, the result is 999,900 ms.
     */
    fun nanosToWallClockMillis(nanos: Long): Long {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime() + nanos / 1_000_000
    }

    /**
     * Formats to the minute in UTC, with a literal Z.
     */
    fun formatUtc(date: Date): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(date)
    }
}
