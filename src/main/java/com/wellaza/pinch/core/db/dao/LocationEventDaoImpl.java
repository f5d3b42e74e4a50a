/*
 * Persists LocationEvent fixes in a Room database and reads them back, either all of them or
 * filtered by provider. The constructor prepares a reusable insert, a delete by id and a delete of
 * everything on the shared RoomDatabase. insert, delete and deleteAll each run one of these inside
 * a transaction they open and close. getAll and findByProvider share one row mapping: measured
 * values go through the constructor, then id and provider are set afterwards. Each call blocks its
 * thread until done.
 */
package com.wellaza.pinch.core.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.wellaza.pinch.core.model.LocationEvent;

import java.util.ArrayList;
import java.util.List;

public final class LocationEventDaoImpl implements LocationEventDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<LocationEvent> __insertionAdapterOfLocationEvent;

    private final EntityDeletionOrUpdateAdapter<LocationEvent> __deletionAdapterOfLocationEvent;

    /**
     * Shared statement that empties the whole table; deleteAll acquires and releases it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllLocations;

    public LocationEventDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLocationEvent = new EntityInsertionAdapter<LocationEvent>(__db) {
            @Override
            public String createQuery() {
                // nullif maps a zero id to NULL so SQLite can assign the key. The eight
                // placeholders are bound in the column order listed here.
                return "INSERT OR ABORT INTO `LocationEvent` (`id`,`provider`,`latitude`,`longitude`,`hacc`,`vacc`,`timestamp`,`permission`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocationEvent value) {
                stmt.bindLong(1, value.getId());
                if (value.getProvider() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getProvider());
                }
                // Coordinates and horizontal accuracy are bound on every insert; the float
                // accuracy is widened to double for bindDouble.
                stmt.bindDouble(3, value.getLatitude());
                stmt.bindDouble(4, value.getLongitude());
                stmt.bindDouble(5, value.getHorizontalAccuracy());
                // Vertical accuracy is a nullable Float, so a missing value is stored as NULL
                // instead of being unboxed, which would throw.
                if (value.getVerticalAccuracy() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindDouble(6, value.getVerticalAccuracy());
                }
                stmt.bindLong(7, value.getTimestamp());
                stmt.bindLong(8, value.getPermission());
            }
        };
        this.__deletionAdapterOfLocationEvent = new EntityDeletionOrUpdateAdapter<LocationEvent>(__db) {
            @Override
            public String createQuery() {
                // Matches on id only; no other field of each passed event is used.
                return "DELETE FROM `LocationEvent` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocationEvent value) {
                stmt.bindLong(1, value.getId());
            }
        };
        // Delete-by-id statement is created but never kept or used
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM LocationEvent WHERE id=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllLocations = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM LocationEvent";
                return _query;
            }
        };
    }

    @Override
    public void insert(final LocationEvent locationEvent) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls
            // back.
            __insertionAdapterOfLocationEvent.insert(locationEvent);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final List<LocationEvent> locationEvents) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple binds and runs the delete once per event. All deletions commit
            // together, or none do if one throws. An empty list deletes nothing.
            __deletionAdapterOfLocationEvent.handleMultiple(locationEvents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in finally after it ends, so the compiled
        // statement is returned even on failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllLocations.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllLocations.release(_stmt);
        }
    }

    @Override
    public List<LocationEvent> getAll() {
        final String _sql = "SELECT `LocationEvent`.`id` AS `id`, `LocationEvent`.`provider` AS `provider`, `LocationEvent`.`latitude` AS `latitude`, `LocationEvent`.`longitude` AS `longitude`, `LocationEvent`.`hacc` AS `hacc`, `LocationEvent`.`vacc` AS `vacc`, `LocationEvent`.`timestamp` AS `timestamp`, `LocationEvent`.`permission` AS `permission` FROM LocationEvent";
        // Pooled query with no arguments; it is released in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indices are resolved once; getColumnIndexOrThrow throws if the result lacks a
            // column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfHaccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "hacc");
            final int _cursorIndexOfVaccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "vacc");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "permission");
            // Presized to the row count; no rows give an empty list.
            final List<LocationEvent> _result = new ArrayList<LocationEvent>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final LocationEvent _item;
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                final float _tmpHaccuracy;
                _tmpHaccuracy = _cursor.getFloat(_cursorIndexOfHaccuracy);
                final Float _tmpVaccuracy;
                // vacc is checked for NULL first, because getFloat cannot express a missing value
                // and the field is a nullable Float.
                if (_cursor.isNull(_cursorIndexOfVaccuracy)) {
                    _tmpVaccuracy = null;
                } else {
                    _tmpVaccuracy = _cursor.getFloat(_cursorIndexOfVaccuracy);
                }
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final int _tmpPermission;
                _tmpPermission = _cursor.getInt(_cursorIndexOfPermission);
                // Only the measured values go through the constructor. id and provider are filled
                // in by setters below, so the item is complete only after both calls.
                _item = new LocationEvent(_tmpLatitude,_tmpLongitude,_tmpHaccuracy,_tmpVaccuracy,_tmpTimestamp,_tmpPermission);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpProvider;
                // getString yields null for a NULL provider column, and that null is passed on to
                // setProvider.
                _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
                _item.setProvider(_tmpProvider);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<LocationEvent> findByProvider(final String provider) {
        // LIKE treats provider as a pattern: % and _ act as wildcards, and SQLite by default
        // matches ASCII letters regardless of case. For example, "gps" also finds rows with "GPS".
        final String _sql = "SELECT `LocationEvent`.`id` AS `id`, `LocationEvent`.`provider` AS `provider`, `LocationEvent`.`latitude` AS `latitude`, `LocationEvent`.`longitude` AS `longitude`, `LocationEvent`.`hacc` AS `hacc`, `LocationEvent`.`vacc` AS `vacc`, `LocationEvent`.`timestamp` AS `timestamp`, `LocationEvent`.`permission` AS `permission` FROM LocationEvent WHERE provider LIKE ?";
        // One argument slot, for the provider pattern.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null provider binds NULL; LIKE NULL is never true, so the query then returns no rows.
        if (provider == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, provider);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Same row mapping as getAll: columns are resolved once, the nullable vacc is checked,
            // then id and provider are set after construction.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfHaccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "hacc");
            final int _cursorIndexOfVaccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "vacc");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "permission");
            final List<LocationEvent> _result = new ArrayList<LocationEvent>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final LocationEvent _item;
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                final float _tmpHaccuracy;
                _tmpHaccuracy = _cursor.getFloat(_cursorIndexOfHaccuracy);
                final Float _tmpVaccuracy;
                if (_cursor.isNull(_cursorIndexOfVaccuracy)) {
                    _tmpVaccuracy = null;
                } else {
                    _tmpVaccuracy = _cursor.getFloat(_cursorIndexOfVaccuracy);
                }
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final int _tmpPermission;
                _tmpPermission = _cursor.getInt(_cursorIndexOfPermission);
                _item = new LocationEvent(_tmpLatitude,_tmpLongitude,_tmpHaccuracy,_tmpVaccuracy,_tmpTimestamp,_tmpPermission);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpProvider;
                _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
                _item.setProvider(_tmpProvider);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}
