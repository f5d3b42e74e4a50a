/*
 * Holds an event's JSON, HTTP method name and type for a later retry.
 */
package com.wellaza.pinch.core.model

/** A custom event whose upload failed, kept to be sent again. */
class FailedCustomEventUpload(var jsonString: String?, var httpMethod: String?, var eventType: Int) {
    var id: Long = 0
}
