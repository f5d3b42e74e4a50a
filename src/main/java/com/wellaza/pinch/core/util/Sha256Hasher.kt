/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns the digest as uppercase hexadecimal, two
 * characters per byte, so the result is always 64 characters.
 */
package com.wellaza.pinch.core.util

import java.security.MessageDigest
import kotlinx.serialization.toUtf8Bytes

object Sha256Hasher {

    private fun digestHex(algorithm: String, input: String): String {
        val digest = MessageDigest.getInstance(algorithm)
        val bytes = digest.digest(input.toUtf8Bytes())
        val result = StringBuilder(bytes.size * 2)

        bytes.forEach {
            val i = it.toInt()
            // Masking with 0x0f drops the sign bits of negative bytes.
            result.append("0123456789ABCDEF"[i shr 4 and 0x0f])
            result.append("0123456789ABCDEF"[i and 0x0f])
        }

        return result.toString()
    }

    fun sha256Hex(input: String): String = digestHex("SHA-256", input)
}
