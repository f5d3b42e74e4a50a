/*
 * Storage for BeaconEvent rows; BluetoothCollector inserts them with provider "bluetooth", which
 * getAll("bluetooth") matches because the pattern has no wildcards.
 */
package com.wellaza.pinch.core.db.dao;

import com.wellaza.pinch.core.model.BeaconEvent;

import java.util.List;

public interface BeaconDao {
    void insert(BeaconEvent event);

    /**
     * Rows are removed by the ids of the given events.
     */
    void delete(List<BeaconEvent> events);

    void clear();

    /**
     * provider is a LIKE pattern, so % and _ act as wildcards.
     */
    List<BeaconEvent> getAll(String provider);
}
