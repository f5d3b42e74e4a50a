/*
 * Holds the SDK's single PinchApi, which init builds after choosing the logger for the given
 * level. Two random ids kept in the "pinch" preferences stay the same across launches, and the
 * same preferences remember whether the privacy token was sent. url joins the optional backend
 * base with an endpoint's path. offloadPrivacyToken uses it to post the encrypted privacyId and
 * marks the device registered only after a successful send.
 */
package com.wellaza.pinch.core.api

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.wellaza.pinch.common.logging.LogLevel
import com.wellaza.pinch.core.api2.Endpoint
import com.wellaza.pinch.core.api2.sendText
import com.wellaza.pinch.core.logfacade.LoggerProvider
import com.wellaza.pinch.core.logfacade.PinchLog
import com.wellaza.pinch.core.util.RsaEncryptor
import org.json.JSONObject
import java.net.URL
import java.util.UUID

/**
 * The SDK's entry: created once by [init] with the app's context and API key.
 *
 * @param backendUrl base URL put in front of each endpoint's path instead of the default one;
 * null keeps the URLs written in [Endpoint].
 */
class PinchApi private constructor(val context: Context, val apiKey: String, private val backendUrl: String?) {

    /**
     * Declared before installationId and privacyId because their initializers call storedId, which
     * reads this field, and Kotlin runs property initializers in declaration order.
     */
    private val preferences = context.getSharedPreferences("pinch", Context.MODE_PRIVATE)

    /** Set by the app; requests of a non-production app carry the Test-Mode header. */
    var isProductionMode: Boolean = true

    /** The consents the user gave, set by the app and sent with every request. */
    var consents: List<String> = emptyList()

    val installationId: String = storedId("installationId")

    val privacyId: String = storedId("privacyId")

    /**
     * Read from the system settings on every access, not cached.
     */
    val deviceId: String? get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    val userAgent: String = "${context.packageName}/" +
        "${context.packageManager.getPackageInfo(context.packageName, 0).versionName} " +
        "(Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL})"

    /**
     * Returns the id stored under key, or makes a random UUID, stores it and returns it; apply
     * writes to disk in the background, so the value is returned before it is saved.
     */
    private fun storedId(key: String): String = preferences.getString(key, null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString(key, it).apply() }

    /** The URL the SDK calls for [endpoint], through the backend setting. */
    fun url(endpoint: Endpoint): URL? = endpoint.resolve(backendUrl?.plus(endpoint.path))

    /**
     * Registers this device: posts its privacy token (the RSA-encrypted [privacyId]). Once that
     * succeeded it posts again only when [force] is set.
     */
    fun offloadPrivacyToken(force: Boolean, onSuccess: () -> Unit, onFailure: () -> Unit) {
        // return onSuccess() both calls the callback and leaves the function; with force false, a
        // device already marked registered posts nothing.
        if (!force && preferences.getBoolean("registered", false)) return onSuccess()
        val token = RsaEncryptor.INSTANCE.encrypt(privacyId) ?: return onFailure()
        val url = url(Endpoint.INSTALLATION_INFO) ?: return onFailure()
        url.sendText(JSONObject().put("privacyToken", token).toString(), onFailure = { _, _, _ -> onFailure() }) {
            preferences.edit().putBoolean("registered", true).apply()
            onSuccess()
        }
    }

    companion object {
        lateinit var instance: PinchApi
            private set

        /** Starts the SDK; [logLevel] chooses the logger that every message goes through. */
        @JvmStatic
        @JvmOverloads
        fun init(context: Context, apiKey: String, logLevel: LogLevel = LogLevel.INFO, backendUrl: String? = null): PinchApi {
            // The logger is picked by the number LogLevelSwitchMap's table holds at the level's
            // ordinal, so the order of LogLevel's entries decides which slot is read.
            PinchLog.delegate = when (LogLevelSwitchMap.logLevelSwitchMap[logLevel.ordinal]) {
                1 -> LoggerProvider.emptyLogger
                2 -> LoggerProvider.traceLogger
                3 -> LoggerProvider.verboseLogger
                5 -> LoggerProvider.warningLogger
                // 4, and a level the table doesn't list, keep the default.
                else -> LoggerProvider.infoLogger
            }
            // Keeps the application context, so the long-lived instance holds no activity; a later
            // init replaces both the instance and the logger.
            instance = PinchApi(context.applicationContext, apiKey, backendUrl)
            return instance
        }
    }
}
