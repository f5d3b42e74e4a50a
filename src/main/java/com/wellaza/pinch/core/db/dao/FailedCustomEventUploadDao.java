/*
 * Keeps failed custom-event uploads so they can be listed, added, or removed one at a time or all
 * at once.
 */
package com.wellaza.pinch.core.db.dao;

import com.wellaza.pinch.core.model.FailedCustomEventUpload;

import java.util.List;

/**
 * Every method here takes or returns FailedCustomEventUpload values.
 */
public interface FailedCustomEventUploadDao {

    List<FailedCustomEventUpload> getAll();

    void insert(FailedCustomEventUpload failedCustomEventUpload);

    void deleteAll();

    void delete(FailedCustomEventUpload failedCustomEventUpload);
}
