/*
 * Holds one fix with its accuracies, time and permission; as in BeaconEvent, id and provider are
 * set after construction.
 */
package com.wellaza.pinch.core.model

/** A location fix; [verticalAccuracy] is null where the provider gives none. */
class LocationEvent(
    var latitude: Double,
    var longitude: Double,
    var horizontalAccuracy: Float,
    var verticalAccuracy: Float?,
    var timestamp: Long,
    var permission: Int
) {
    var id: Long = 0
    var provider: String? = null
}
