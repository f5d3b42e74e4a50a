/*
 * Checks that PinchLog writes to the Android log only at or above the LogLevel given to
 * PinchApi.init, that each overload lands at its own priority, and that error reports and logged
 * throwables become SdkException rows whatever the level. Output is captured through ShadowLog,
 * which is cleared right after init so only the test's own calls count.
 */
package com.wellaza.pinch

import com.wellaza.pinch.common.logging.LogLevel
import com.wellaza.pinch.core.api.PinchApi
import com.wellaza.pinch.core.db.PinchDatabase
import com.wellaza.pinch.core.logfacade.PinchLog
import com.wellaza.pinch.core.reporting.CrashReporter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** S1 and S2: PinchLog under the level chosen through PinchApi, and errors kept as rows. */
@RunWith(RobolectricTestRunner::class)
class LoggingTest {
    /**
     * One instance shared by the calls, so the last log entry can be checked by identity.
     */
    private val failure = IllegalStateException("boom")

    private fun start(level: LogLevel) {
        PinchApi.init(RuntimeEnvironment.getApplication(), "key", level)
        ShadowLog.clear()
    }

    /**
     * Each entry becomes priority:message using android.util.Log's priorities (2 verbose, 3 debug,
     * 4 info, 5 warn, 6 error); only tags starting with Pinch:: count.
     */
    private fun logged() = ShadowLog.getLogs().filter { it.tag.startsWith("Pinch::") }.map { "${it.type}:${it.msg}" }

    @Test
    fun warningLevelLetsWarningsAndAboveThroughWithTheirThrowable() {
        start(LogLevel.WARNING)
        PinchLog.trace(failure, "T", "trace")
        PinchLog.debug("T", "debug")
        PinchLog.info("T", "info")
        // The %d is filled from the argument, giving "warning 5".
        PinchLog.warning("T", "warning %d", 5)
        PinchLog.error(failure, "T", "error")

        assertEquals(listOf("5:warning 5", "6:error"), logged())
        assertSame(failure, ShadowLog.getLogs().last().throwable)
    }

    @Test
    fun traceLevelLetsAllThroughAndEachOverloadReachesItsOwnLevel() {
        start(LogLevel.TRACE)
        val none = arrayOf<Any>()
        // Without arguments the % is written as it stands. log goes out at debug and trace at
        // verbose.
        PinchLog.info("T", "a 100%")
        PinchLog.info("T", "b", none, false)
        PinchLog.info(failure, "T", "c")
        PinchLog.info(failure, "T", "d", none, false)
        PinchLog.debug("T", "e")
        PinchLog.debug("T", "f", none, false)
        PinchLog.debug(failure, "T", "g")
        PinchLog.warning("T", "h")
        PinchLog.warning("T", "i", none, false)
        PinchLog.warning(failure, "T", "j")
        PinchLog.error(failure, "T", "k")
        PinchLog.trace(failure, "T", "l")
        PinchLog.log("T", "m")

        assertEquals(
            listOf("4:a 100%", "4:b", "4:c", "4:d", "3:e", "3:f", "3:g", "5:h", "5:i", "5:j", "6:k", "2:l", "3:m"),
            logged()
        )
    }

    @Test
    fun reportsAndLoggedThrowablesAreStoredAndOthersAreNot() {
        // EMPTY silences the log, yet rows are still written; the table is emptied first so that
        // only these four calls count.
        start(LogLevel.EMPTY)
        val dao = PinchDatabase.get().sdkExceptionDao()
        dao.delete(dao.getAll())

        CrashReporter.getInstance().report("Net", "POST threw exception", "java.io.IOException: down")
        PinchLog.error(failure, "Scan", "scan failed")
        PinchLog.warning("Plain", "no throwable")
        PinchLog.info(failure, "Silent", "kept out", arrayOf(), false)

        assertEquals(emptyList<String>(), logged())
        // A report keeps its three strings; a logged error keeps the tag, the throwable's toString
        // as cause, and the message. A warning without a throwable and an info call passing false
        // are not stored.
        assertEquals(
            listOf("Net|POST threw exception|java.io.IOException: down", "Scan|java.lang.IllegalStateException: boom|scan failed"),
            dao.getAll().map { "${it.from}|${it.cause}|${it.message}" }
        )
    }
}
