package com.wellaza.pinch.core.db.dao;

import com.wellaza.pinch.core.model.FailedCustomEventUpload;

import java.util.List;

/**
 * Every method here takes or returns FailedCustomEventUpload values.
 */
public interface LocationDao {

    List<FailedCustomEventUpload> findAllLocations();

    void insertLocation(FailedCustomEventUpload location);

    void deleteAllLocations();

    void deleteLocation(FailedCustomEventUpload location);
}
