/*
 * Provides HTTP helpers that send a text body to a URL or read a URL with GET, and return a
 * NetworkResponse. sendText opens a signed connection with openConnection, writes the body with
 * writeBody, reports a non-success status through checkStatus, and fills the response with
 * fillResponse and readBody. The connection is disconnected before onSuccess or onFailure runs. On
 * a 511 that is not already a retry, it asks PinchApi to register the device and sends once more
 * with retry set. Every connection reads its headers and signature inputs from PinchApi.instance
 * when it is opened.
 */
package com.wellaza.pinch.core.api2

import android.util.Base64
import com.wellaza.pinch.core.api.PinchApi
import com.wellaza.pinch.core.logfacade.PinchLog
import com.wellaza.pinch.core.model.NetworkResponse
import com.wellaza.pinch.core.reporting.CrashReporter
import com.wellaza.pinch.core.reporting.RemoteConfig
import com.wellaza.pinch.core.util.Sha256Hasher
import kotlinx.serialization.toUtf8Bytes
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPOutputStream

fun URL.sendText(
    content: String,
    // Sends the body gzip-compressed.
    useGzip: Boolean = true,
    httpMethod: HttpMethod = HttpMethod.POST,
    retry: Boolean = false,
    onFailure: (status: ResultStatus, code: Int, to: String) -> Unit = { status, code, to ->
        PinchLog.instance.info("Network", "Failed with responseStatus: $status ($code) to $to")
    },
    onSuccess: () -> Unit = {}
): NetworkResponse {
    val connection = openConnection(this, httpMethod)
    var response = NetworkResponse()

    // The outer finally disconnects even if logging or reporting in the catch block throws.
    try {
        try {
            writeBody(connection, content, useGzip)
            checkStatus(connection, onFailure)
            // The status and code are read before the body, so an unreadable body still leaves the
            // status and code set.
            response = fillResponse(response, connection, true)

        } catch (ex: Exception) {
            // Any exception during the write or read, including responseStatus rejecting an
            // unknown code, is logged and reported. The response keeps whatever fields it had
            // before the exception.
            PinchLog.instance.error(
                ex, "Network", "Failed connection: ${ex.message}, ${ex.javaClass.canonicalName}"
            )

            CrashReporter.getInstance().report(
                "NetworkManagear", "POST threw exception", "${ex.javaClass.canonicalName}: ${ex.message}"
            )
        }

    } finally {
        connection.disconnect()
    }

    // Dispatch happens after disconnect, so the callbacks never run while the connection is open.
    if (response.status === ResultStatus.SUCCESS) {
        onSuccess()

    } else if (response.code == 511 && !retry) {
        PinchLog.instance.debug("Network", "Device is not registered - Attempting registration")

        // Re-sends the request once the device has been registered
        PinchApi.instance.offloadPrivacyToken(
            true, {
                // Re-sends with the same arguments, as a retry, so that another 511 ends in
                // onFailure instead of registering again. The returned value reflects the re-sent
                // request only if this callback has already run when the outer call returns.
                response = sendText(content, useGzip, httpMethod, true, onFailure, onSuccess)

            }, {
                // This uses the original 511 response, because registration failed before any
                // re-send.
                onFailure.invoke(response.status, response.code, this.toString())
            }
        )

    } else {
        onFailure.invoke(response.status, response.code, this.toString())
    }

    return response
}

/**
 * Performs a GET and collects the whole body as one string. A status of 400 or higher makes
 * HttpURLConnection throw when the input stream is read. That case reaches the catch, which
 * reports FAIL with code 999 rather than the server's code.
 */
fun URL.readHttpResponse(
    onFailure: (status: ResultStatus, code: Int, to: String) -> Unit = { status, code, to ->
        PinchLog.instance.info("Network", "Failed with responseStatus: $status ($code) to $to")
    }
): NetworkResponse {
    val connection = openConnection(this, HttpMethod.GET)
    val response = NetworkResponse()

    try {
        val reader = BufferedReader(InputStreamReader(connection.inputStream))

        reader.use {
            val sb = StringBuffer()
            var line: String?

            while (reader.readLine().also { line = it } != null) {
                sb.append(line)
            }
            reader.close()

            response.status = connection.responseStatus()
            response.code = connection.responseCode
            response.message = connection.responseMessage
            // A blank body such as "  " is stored as null.
            response.body = if (sb.toString().isBlank()) null else sb.toString()
        }

    } catch (ex: Exception) {
        PinchLog.instance.error(
            ex, "Network", "Failed connection: ${ex.message}, ${ex.javaClass.canonicalName}"
        )

        CrashReporter.getInstance().report(
            "NetworkManager", "GET threw exception", "${ex.javaClass.canonicalName}: ${ex.message}"
        )

        onFailure.invoke(ResultStatus.FAIL, 999, this.toString())

    } finally {
        connection.disconnect()
    }

    return response
}

/**
 * Returns null when the stream cannot be read, for example on an error status.
 */
private fun readBody(connection: HttpURLConnection): String? {
    var body: String?

    try {
        val reader = BufferedReader(InputStreamReader(connection.inputStream))

        body = reader.use {
            val sb = StringBuffer()
            var line: String?

            while (reader.readLine().also { line = it } != null) {
                sb.append(line)
            }
            reader.close()

            sb.toString()
        }

    } catch (e: Exception) {
        body = null
    }

    return body
}

private fun openConnection(url: URL, httpMethod: HttpMethod): HttpURLConnection {
    val connection: HttpURLConnection = url.openConnection() as HttpURLConnection

    connection.requestMethod = httpMethod.value
    connection.doInput = true
    connection.setRequestProperty("User-Agent", PinchApi.instance.userAgent)
    connection.setRequestProperty("Content-Type", ContentType.ApplicationJson.value)
    connection.setRequestProperty("Api-Key", PinchApi.instance.apiKey)

    if (!PinchApi.instance.isProductionMode) {
        connection.setRequestProperty("Test-Mode", "true")
    }

    // The payload carries the package name, installation id, current time in milliseconds and
    // consents, so each connection gets a fresh signature.
    val payload =
        JSONObject().put("iss", PinchApi.instance.context.packageName).put("aud", PinchApi.instance.installationId)
            .put("timestamp", System.currentTimeMillis()).put("consents", JSONArray(PinchApi.instance.consents))
            .toString()
    val encodedPayload = Base64.encodeToString(payload.toUtf8Bytes(), Base64.NO_WRAP)
    // The signature is the SHA-256 hex of the Base64 payload with privacyId appended. The header
    // sends it lowercased after a dot.
    val signature = Sha256Hasher.sha256Hex(encodedPayload + PinchApi.instance.privacyId)

    connection.setRequestProperty("Authorization", "SHA256 " + encodedPayload + "." + signature.lowercase())
    // The real device id is sent only when remote config allows it; otherwise the installation id
    // is sent.
    connection.setRequestProperty(
        "Device-Id",
        if (RemoteConfig.instance.config.privacyConfig.includeDeviceId) PinchApi.instance.deviceId else PinchApi.instance.installationId
    )
    // Output is enabled only for methods with a body, which writeBody needs before it opens the
    // output stream.
    connection.doOutput = httpMethod.hasBody

    return connection
}

private fun writeBody(c: HttpURLConnection, content: String, useGzip: Boolean) {
    if (useGzip) {
        // The header must be added before outputStream is requested, because the connection cannot
        // take new request properties once it is connected.
        c.addRequestProperty("Content-Encoding", "gzip")

        val outputStream = c.outputStream
        outputStream.write(content.gzip())
        outputStream.flush()

    } else {
        val writer = OutputStreamWriter(c.outputStream)
        writer.write(content)
        writer.close()
    }
}

/**
 * Only notifies the callback and never throws, so sendText goes on to read the response.
 */
private fun checkStatus(c: HttpURLConnection, onFailure: (status: ResultStatus, code: Int, to: String) -> Unit) {
    if (c.responseStatus() !== ResultStatus.SUCCESS) {
        val status = c.responseStatus()
        val code = c.responseCode
        val to = c.url.toString()
        onFailure.invoke(status, code, to)
    }
}

fun String.gzip(): ByteArray {
    val bos = ByteArrayOutputStream()
    // use closes the writer and the GZIP stream, which writes the gzip trailer before the bytes
    // are taken.
    GZIPOutputStream(bos).bufferedWriter(Charsets.UTF_8).use { it.write(this) }
    return bos.toByteArray()
}

/**
 * Mutates and returns the same instance it was given.
 */
private fun fillResponse(r: NetworkResponse, c: HttpURLConnection, withBody: Boolean): NetworkResponse {
    r.status = c.responseStatus()
    r.code = c.responseCode
    r.message = c.responseMessage

    if (withBody) {
        r.body = readBody(c)
    }

    return r
}

/**
 * For example, 302 maps to SUCCESS, 404 to ERROR and 511 to FAIL. A code of -1 or 600 throws
 * IllegalStateException.
 */
fun HttpURLConnection.responseStatus() = when (responseCode) {
    in 100..399 -> ResultStatus.SUCCESS
    in 400..499 -> ResultStatus.ERROR
    in 500..599 -> ResultStatus.FAIL
    else -> throw IllegalStateException("Invalid HTTP Code: $responseCode")
}
