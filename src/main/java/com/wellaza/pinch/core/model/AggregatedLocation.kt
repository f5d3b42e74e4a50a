package com.wellaza.pinch.core.model

import java.util.Date

/** A location of the aggregation data, filed under its geohash. */
class AggregatedLocation(val geohash: String, val locationId: String, val encodedPolyline: String?)

/** When the aggregation data of a geohash was last fetched. */
class AggregatedLocationAccess(val geohash: String, val timestamp: Date)
