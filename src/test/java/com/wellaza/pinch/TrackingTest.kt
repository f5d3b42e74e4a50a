/*
 * Checks BackgroundModeTracker, which follows activity lifecycle callbacks to decide whether the
 * app is in the background and tells its listeners, and Stopwatch, whose start records
 * SystemClock.elapsedRealtime. Both are got after PinchApi.init has run.
 */
package com.wellaza.pinch

import android.app.Activity
import android.os.SystemClock
import com.wellaza.pinch.core.api.PinchApi
import com.wellaza.pinch.core.tracking.BackgroundModeTracker
import com.wellaza.pinch.core.tracking.Stopwatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** S20 and S21, made through PinchApi's context. */
@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    @Before
    fun start() {
        PinchApi.init(RuntimeEnvironment.getApplication(), "key")
    }

    @Test
    fun backgroundModeTrackerCountsResumedActivitiesAndTellsListeners() {
        val tracker = BackgroundModeTracker.get()
        val told = mutableListOf<Boolean>()
        tracker.addListener { told += it }
        // Before any activity resumes, the app counts as in the background.
        assertTrue(tracker.isInBackground())

        // setup drives each activity through to resumed, so both count.
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        first.pause()
        assertFalse(tracker.isInBackground())
        second.pause()
        assertTrue(tracker.isInBackground())
        // Listeners hear the state after each resume and pause: two resumes and the first pause
        // give false, the second pause gives true.
        assertEquals(listOf(false, false, false, true), told)

        // An extra pause for an activity already paused: with a count that doesn't go below zero,
        // two resumes and one pause leave one resumed, so the app is in the foreground.
        tracker.onActivityPaused(first.get())
        first.resume()
        second.resume()
        first.pause()
        assertFalse(tracker.isInBackground())
    }

    @Test
    fun stopwatchStartsAtTheElapsedRealtime() {
        val stopwatch = Stopwatch.get()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        stopwatch.start()
        assertEquals(SystemClock.elapsedRealtime(), stopwatch.startTime)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        // A second start moves startTime to the new time, 5 s later, rather than keeping the
        // first.
        stopwatch.start()
        assertEquals(SystemClock.elapsedRealtime(), stopwatch.startTime)
    }
}
