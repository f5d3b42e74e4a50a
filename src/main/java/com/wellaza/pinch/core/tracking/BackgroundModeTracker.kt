/*
 * Tracks whether the app has any resumed activity by registering for activity lifecycle callbacks
 * on the Application, adding one per resume and removing one per pause. After each resume or pause
 * it recomputes the background state and passes it to every registered listener as
 * setEnabled(isInBackground()). The other lifecycle callbacks do nothing. Instances are created
 * only through the companion, which is given the private constructor.
 */
package com.wellaza.pinch.core.tracking

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.wellaza.pinch.core.logfacade.PinchLog
import com.wellaza.pinch.core.toggle.Toggleable
import com.wellaza.pinch.core.util.ContextSingleton

class BackgroundModeTracker private constructor(context: Context) : Application.ActivityLifecycleCallbacks {

    private val listeners = mutableListOf<Toggleable>()
    private var activeActivityCount: Int = 0
    private var inForeground: Boolean = false

    /**
     * Callbacks start arriving as soon as the instance exists, before any listener is added. The
     * cast requires the application context to be an Application.
     */
    init {
        (context.applicationContext as Application)
            .registerActivityLifecycleCallbacks(this)
    }

    private fun notifyListeners() {
        try {
            val isBg = isInBackground()
            // The value passed is true when no activity is in the foreground, so setEnabled(true)
            // means the app is in the background.
            listeners.forEach { it.setEnabled(isBg) }
        } catch (e: Exception) {
            // If one listener throws, the remaining listeners are skipped for this change, and the
            // error is only logged.
            PinchLog.warning(e, "BMT", "--")
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityPaused(activity: Activity) {
        --activeActivityCount
        PinchLog.debug("BackgroundModeTracker", "Activity $activity paused. Active activities: $activeActivityCount")
        // The count can drop below zero after a pause with no matching resume, and any value under
        // 1 counts as background.
        if (activeActivityCount < 1) {
            PinchLog.info("BackgroundModeTracker", "Application is in background")
            inForeground = false
        }

        notifyListeners()
    }

    override fun onActivityResumed(activity: Activity) {
        ++activeActivityCount
        // Example: a stray pause leaves the count at -1, this resume makes it 0, and it is reset
        // to 1 so that one resumed activity counts as one.
        if (activeActivityCount < 1) {
            PinchLog.debug("BackgroundModeTracker", "Reset active activity count. Was $activeActivityCount")
            activeActivityCount = 1
        }
        inForeground = true
        PinchLog.debug("BackgroundModeTracker", "Activity $activity resumed. Active activities: ${activeActivityCount}")
        PinchLog.info("BackgroundModeTracker", "Application is in foreground.")
        notifyListeners()
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {}

    companion object : ContextSingleton<BackgroundModeTracker>(::BackgroundModeTracker)

    fun isInBackground():Boolean {
        return !inForeground
    }

    /**
     * A new listener does not receive the current state when it is added. It is first called on
     * the next pause or resume.
     */
    fun addListener(func: (Boolean) -> Unit): BackgroundModeTracker {
        listeners.add(object : Toggleable {
            override fun setEnabled(isEnabled: Boolean) {
                func(isEnabled)
            }
        })
        return get()
    }
}
