/*
 * Persists aggregated locations and per-geohash access records in two Room tables and reads them
 * back by geohash. The constructor prepares insertion adapters and shared delete statements once
 * against the given RoomDatabase. Write methods then run each statement inside a transaction.
 * Reads acquire a pooled query, bind the geohash, map cursor rows to model objects and release
 * everything in finally. Access timestamps pass through one DateConverter instance, as epoch
 * milliseconds on write and back to Date on read.
 */
package com.wellaza.pinch.core.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.wellaza.pinch.core.db.converter.DateConverter;
import com.wellaza.pinch.core.model.AggregatedLocation;
import com.wellaza.pinch.core.model.AggregatedLocationAccess;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AggregatedLocationDaoImpl implements AggregatedLocationDao {
    /**
     * Database that every adapter and statement below is bound to; all reads and writes go through
     * it.
     */
    private final RoomDatabase __db;

    /**
     * Reused for each insert into AggregatedLocation; built in the constructor, so it is ready
     * before any method runs.
     */
    private final EntityInsertionAdapter<AggregatedLocation> __insertionAdapterOfAggregatedLocation;

    /**
     * Single converter shared by insertAccess and findAccessByGeohash, so a timestamp written as
     * epoch milliseconds is read back with the matching conversion.
     */
    private final DateConverter dateConverter = new DateConverter();

    private final EntityInsertionAdapter<AggregatedLocationAccess> __insertionAdapterOfAggregatedLocationAccess;

    /**
     * This and the next field are compiled once and reused: acquire hands out the statement, and
     * release must follow in a finally block so the next call can take it again.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllLocations;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllAccess;

    public AggregatedLocationDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAggregatedLocation = new EntityInsertionAdapter<AggregatedLocation>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means a row that conflicts on a uniqueness constraint is replaced
                // instead of failing; bind fills the three placeholders in the listed column
                // order.
                return "INSERT OR REPLACE INTO `AggregatedLocation` (`geohash`,`locationId`,`encodedPolyline`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AggregatedLocation value) {
                // Each nullable String is bound as SQL NULL rather than passed to bindString;
                // indices 1 to 3 must follow the column order in createQuery.
                if (value.getGeohash() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getGeohash());
                }
                if (value.getLocationId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getLocationId());
                }
                if (value.getEncodedPolyline() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getEncodedPolyline());
                }
            }
        };
        this.__insertionAdapterOfAggregatedLocationAccess = new EntityInsertionAdapter<AggregatedLocationAccess>(__db) {
            @Override
            public String createQuery() {
                // Same replace-on-conflict rule as above, applied to access records; the timestamp
                // is bound as a number.
                return "INSERT OR REPLACE INTO `AggregatedLocationAccess` (`geohash`,`timestamp`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AggregatedLocationAccess value) {
                if (value.getGeohash() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getGeohash());
                }
                // The Date is turned into epoch milliseconds by the shared converter;
                // findAccessByGeohash reverses this with fromEpochMillis.
                stmt.bindLong(2, dateConverter.toEpochMillis(value.getTimestamp()));
            }
        };
        this.__preparedStmtOfDeleteAllLocations = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM AggregatedLocation";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllAccess = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM AggregatedLocationAccess";
                return _query;
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM AggregatedLocation WHERE geohash LIKE ?";
                return _query;
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM AggregatedLocationAccess WHERE geohash=?";
                return _query;
            }
        };
    }

    @Override
    public List<AggregatedLocation> findLocationsByGeohash(String geohash) {
        // Exact equality on geohash, not a prefix match. A null argument is bound as NULL, and
        // because NULL = NULL is not true in SQL, it matches no rows and yields an empty list.
        final String _sql = "SELECT `AggregatedLocation`.`geohash` AS `geohash`, `AggregatedLocation`.`locationId` AS `locationId`, `AggregatedLocation`.`encodedPolyline` AS `encodedPolyline` FROM AggregatedLocation WHERE geohash = ?";
        // Taken from Room's query pool with one argument slot; released in finally after the
        // cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (geohash == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, geohash);
        }
        // Room's check that this blocking call is not made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        // No cancellation signal and no cursor copy; the cursor is read directly and closed in
        // finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indices are looked up by alias once, before the loop; a missing column throws
            // here instead of yielding wrong data.
            final int _cursorIndexOfGeohash = CursorUtil.getColumnIndexOrThrow(_cursor, "geohash");
            final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
            final int _cursorIndexOfEncodedPolyline = CursorUtil.getColumnIndexOrThrow(_cursor, "encodedPolyline");
            // Presized to the row count; with no matching rows the loop never runs, and an empty
            // list, never null, is returned.
            final List<AggregatedLocation> _result = new ArrayList<AggregatedLocation>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AggregatedLocation _item;
                final String _tmpGeohash;
                _tmpGeohash = _cursor.getString(_cursorIndexOfGeohash);
                final String _tmpLocationId;
                _tmpLocationId = _cursor.getString(_cursorIndexOfLocationId);
                final String _tmpEncodedPolyline;
                _tmpEncodedPolyline = _cursor.getString(_cursorIndexOfEncodedPolyline);
                _item = new AggregatedLocation(_tmpGeohash,_tmpLocationId,_tmpEncodedPolyline);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even if mapping a row throws, so the cursor is closed and the query is returned
            // to the pool in every case.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteAllLocations() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released after it ends, in
        // the finally block below.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllLocations.acquire();
        // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction
        // rolls the delete back.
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
    public void insertAccess(AggregatedLocationAccess access) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Inserts a single record; the OR REPLACE query overwrites any conflicting row.
            __insertionAdapterOfAggregatedLocationAccess.insert(access);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertLocations(List<AggregatedLocation> locations) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All rows are inserted inside one transaction, so a failure on any element rolls back
            // the whole list. For example, if the third of five fails, none are kept.
            __insertionAdapterOfAggregatedLocation.insert(locations);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public AggregatedLocationAccess findAccessByGeohash(String geohash) {
        // Same exact-match rule as findLocationsByGeohash; a null geohash finds nothing, so the
        // method returns null.
        final String _sql = "SELECT `AggregatedLocationAccess`.`geohash` AS `geohash`, `AggregatedLocationAccess`.`timestamp` AS `timestamp` FROM AggregatedLocationAccess WHERE geohash = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (geohash == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, geohash);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfGeohash = CursorUtil.getColumnIndexOrThrow(_cursor, "geohash");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final AggregatedLocationAccess _result;
            // Only the first row is read; any further rows with the same geohash are ignored.
            if(_cursor.moveToFirst()) {
                final String _tmpGeohash;
                _tmpGeohash = _cursor.getString(_cursorIndexOfGeohash);
                final Date _tmpTimestamp;
                final long _tmp;
                _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
                // Stored epoch milliseconds become a Date again through the shared converter.
                _tmpTimestamp = dateConverter.fromEpochMillis(_tmp);
                _result = new AggregatedLocationAccess(_tmpGeohash,_tmpTimestamp);
            } else {
                // No row for this geohash gives null, so callers must check before using the
                // result.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteAllAccess() {
        // Same acquire, transaction and release order as deleteAllLocations, applied to the access
        // table.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllAccess.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllAccess.release(_stmt);
        }
    }

}
