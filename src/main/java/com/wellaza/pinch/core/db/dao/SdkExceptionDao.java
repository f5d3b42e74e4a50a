/*
 * Declares reading all stored SdkException records, adding one, and removing a given batch.
 */
package com.wellaza.pinch.core.db.dao;

import com.wellaza.pinch.core.model.SdkException;

import java.util.List;

public interface SdkExceptionDao {
    List<SdkException> getAll();

    void insert(SdkException sdkException);

    void delete(List<SdkException> sdkExceptions);
}
