/*
 * Declares reads, single inserts and deletes for stored LocationEvent records, including a lookup
 * by provider.
 */
package com.wellaza.pinch.core.db.dao;

import com.wellaza.pinch.core.model.LocationEvent;

import java.util.List;

public interface LocationEventDao {
    List<LocationEvent> getAll();

    List<LocationEvent> findByProvider(String provider);

    void insert(LocationEvent locationEvent);

    void delete(List<LocationEvent> locationEvents);

    void deleteAll();
}
