/*
 * Data access contract for aggregated locations stored under a geohash and one access record per
 * geohash: lookups by geohash, bulk insert, and wipes of either table.
 */
package com.wellaza.pinch.core.db.dao;

import com.wellaza.pinch.core.model.AggregatedLocation;
import com.wellaza.pinch.core.model.AggregatedLocationAccess;

import java.util.List;

public interface AggregatedLocationDao {
    List<AggregatedLocation> findLocationsByGeohash(String geohash);

    void deleteAllLocations();

    void insertAccess(AggregatedLocationAccess access);

    void insertLocations(List<AggregatedLocation> locations);

    AggregatedLocationAccess findAccessByGeohash(String geohash);

    void deleteAllAccess();
}
