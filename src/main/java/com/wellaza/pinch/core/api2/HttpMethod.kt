/*
 * Names the two request methods the SDK sends and whether each carries a body.
 */
package com.wellaza.pinch.core.api2

/**
 * @param value the request method's name.
 * @param hasBody whether requests of this method carry a body.
 */
enum class HttpMethod(val value: String, val hasBody: Boolean) {
    GET("GET", false),
    POST("POST", true)
}
