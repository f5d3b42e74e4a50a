/*
 * Gives the app one shared kotlinx.serialization Json instance, built from the Stable
 * configuration with strictMode off, and sends every decode and encode through it with a
 * serializer the caller supplies.
 */
package com.wellaza.pinch.core.util

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration

object JsonCodec {

    private val json = Json(JsonConfiguration.Stable.copy(strictMode = false))

    fun <T> decode(deserializationStrategy: DeserializationStrategy<T>, jsonString: String): T =
        json.parse(deserializationStrategy, jsonString)

    fun <T> encode(serializationStrategy: SerializationStrategy<T>, value: T): String =
        json.stringify(serializationStrategy, value)
}
