/*
 * Stores and reads BeaconEvent rows through Room. A nested LocationEvent is flattened into eight
 * loc_-prefixed columns, and telemetry is kept as JSON text. The constructor builds the reusable
 * pieces once: an insertion adapter, an id-based deletion adapter and a shared clear statement,
 * all bound to the same RoomDatabase. Each write method wraps its work in a transaction on that
 * database. getAll queries by a provider pattern and rebuilds each event, its optional location
 * and its telemetry through the same TelemetryConverter that wrote it.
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

import com.wellaza.pinch.core.db.converter.TelemetryConverter;
import com.wellaza.pinch.core.model.BeaconEvent;
import com.wellaza.pinch.core.model.LocationEvent;

import java.util.ArrayList;
import java.util.List;

public final class BeaconEventDaoImpl implements BeaconDao {
    /**
     * Database that all adapters and statements here belong to.
     */
    private final RoomDatabase __db;

    /**
     * Reused for every insert; it binds eighteen values in the order of the column list in
     * createQuery.
     */
    private final EntityInsertionAdapter<BeaconEvent> __insertionAdapterOfBeaconEvent;

    /**
     * Shared by insert and getAll, so telemetry written as JSON text is parsed back by the same
     * converter.
     */
    private final TelemetryConverter telemetryConverter = new TelemetryConverter();

    /**
     * Deletes by id alone; bind reads no other field of the passed events.
     */
    private final EntityDeletionOrUpdateAdapter<BeaconEvent> __deletionAdapterOfBeaconEvent;

    /**
     * Compiled once; clear acquires it and must release it afterwards.
     */
    private final SharedSQLiteStatement __preparedStmtOfClear;

    public BeaconEventDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBeaconEvent = new EntityInsertionAdapter<BeaconEvent>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an event whose id is still 0 is
                // inserted without an explicit id value, while a nonzero id such as 42 is written
                // as given. OR ABORT makes a constraint conflict fail the statement with an
                // exception rather than replace the row.
                return "INSERT OR ABORT INTO `BeaconEvent` (`id`,`provider`,`telemetry`,`uuid`,`major`,`minor`,`macAddress`,`rssi`,`timestamp`,`calibratedPower`,`loc_id`,`loc_provider`,`loc_latitude`,`loc_longitude`,`loc_hacc`,`loc_vacc`,`loc_timestamp`,`loc_permission`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BeaconEvent value) {
                // Binds the raw id; the nullif in the query decides whether 0 becomes NULL.
                stmt.bindLong(1, value.getId());
                if (value.getProvider() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getProvider());
                }
                final String _tmp;
                // Telemetry is serialized to JSON; when the converter returns null, the column is
                // set to NULL.
                _tmp = telemetryConverter.toJson(value.getTelemetry());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                if (value.getUuid() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUuid());
                }
                // Major, minor, rssi and timestamp are primitives and are always bound as numbers,
                // never as NULL.
                stmt.bindLong(5, value.getMajor());
                stmt.bindLong(6, value.getMinor());
                if (value.getMacAddress() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getMacAddress());
                }
                stmt.bindLong(8, value.getRssi());
                stmt.bindLong(9, value.getTimestamp());
                // calibratedPower is a nullable Integer, so a missing value is stored as NULL
                // rather than as 0.
                if (value.getCalibratedPower() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.getCalibratedPower());
                }
                // The nested location is flattened into the eight loc_ columns, indices 11 to 18.
                final LocationEvent _tmpLocation = value.getLocation();
                if (_tmpLocation != null) {
                    stmt.bindLong(11, _tmpLocation.getId());
                    if (_tmpLocation.getProvider() == null) {
                        stmt.bindNull(12);
                    } else {
                        stmt.bindString(12, _tmpLocation.getProvider());
                    }
                    stmt.bindDouble(13, _tmpLocation.getLatitude());
                    stmt.bindDouble(14, _tmpLocation.getLongitude());
                    stmt.bindDouble(15, _tmpLocation.getHorizontalAccuracy());
                    // Vertical accuracy is the only nullable number inside the location.
                    if (_tmpLocation.getVerticalAccuracy() == null) {
                        stmt.bindNull(16);
                    } else {
                        stmt.bindDouble(16, _tmpLocation.getVerticalAccuracy());
                    }
                    stmt.bindLong(17, _tmpLocation.getTimestamp());
                    stmt.bindLong(18, _tmpLocation.getPermission());
                } else {
                    // With no location, all eight loc_ columns become NULL, which getAll later
                    // reads back as a null location.
                    stmt.bindNull(11);
                    stmt.bindNull(12);
                    stmt.bindNull(13);
                    stmt.bindNull(14);
                    stmt.bindNull(15);
                    stmt.bindNull(16);
                    stmt.bindNull(17);
                    stmt.bindNull(18);
                }
            }
        };
        this.__deletionAdapterOfBeaconEvent = new EntityDeletionOrUpdateAdapter<BeaconEvent>(__db) {
            @Override
            public String createQuery() {
                // Matches rows by id alone.
                return "DELETE FROM `BeaconEvent` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BeaconEvent value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM BeaconEvent";
                return _query;
            }
        };
    }

    @Override
    public void insert(BeaconEvent event) {
        __db.assertNotSuspendingTransaction();
        // A single insert in its own transaction; an exception from the adapter skips
        // setTransactionSuccessful, so endTransaction rolls it back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfBeaconEvent.insert(event);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Removes the given events from the table by their id.
    @Override
    public void delete(List<BeaconEvent> events) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the delete once per event inside this transaction, so either the
            // whole batch is removed or, on failure, none of it is. An event whose id matches no
            // row deletes nothing.
            __deletionAdapterOfBeaconEvent.handleMultiple(events);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clear() {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in finally after it ends, so the shared
        // statement is free for the next call.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClear.release(_stmt);
        }
    }

    @Override
    public List<BeaconEvent> getAll(String provider) {
        // LIKE makes provider a pattern: % and _ act as wildcards, and SQLite compares ASCII
        // letters without regard to case by default. A null provider is bound as NULL and matches
        // no rows.
        final String _sql = "SELECT `loc_id`, `loc_provider`, `loc_latitude`, `loc_longitude`, `loc_hacc`, `loc_vacc`, `loc_timestamp`, `loc_permission`, `BeaconEvent`.`id` AS `id`, `BeaconEvent`.`provider` AS `provider`, `BeaconEvent`.`telemetry` AS `telemetry`, `BeaconEvent`.`uuid` AS `uuid`, `BeaconEvent`.`major` AS `major`, `BeaconEvent`.`minor` AS `minor`, `BeaconEvent`.`macAddress` AS `macAddress`, `BeaconEvent`.`rssi` AS `rssi`, `BeaconEvent`.`timestamp` AS `timestamp`, `BeaconEvent`.`calibratedPower` AS `calibratedPower` FROM BeaconEvent WHERE provider LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (provider == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, provider);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The first eight indices belong to the flattened location. The indices ending in _1
            // are for the event's own id and provider, and _cursorIndexOfTimestamp_1 for its own
            // timestamp, because those names clash with location fields.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "loc_id");
            final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "loc_provider");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "loc_latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "loc_longitude");
            final int _cursorIndexOfHacc = CursorUtil.getColumnIndexOrThrow(_cursor, "loc_hacc");
            final int _cursorIndexOfVacc = CursorUtil.getColumnIndexOrThrow(_cursor, "loc_vacc");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "loc_timestamp");
            final int _cursorIndexOfPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "loc_permission");
            final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfProvider_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
            final int _cursorIndexOfTelemetry = CursorUtil.getColumnIndexOrThrow(_cursor, "telemetry");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "major");
            final int _cursorIndexOfMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "minor");
            final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
            final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
            final int _cursorIndexOfTimestamp_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfCalibratedPower = CursorUtil.getColumnIndexOrThrow(_cursor, "calibratedPower");
            // Presized to the row count; no matches yield an empty list.
            final List<BeaconEvent> _result = new ArrayList<BeaconEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BeaconEvent _item;
                final String _tmpUuid;
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                final int _tmpMajor;
                _tmpMajor = _cursor.getInt(_cursorIndexOfMajor);
                final int _tmpMinor;
                _tmpMinor = _cursor.getInt(_cursorIndexOfMinor);
                final String _tmpMacAddress;
                _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
                final int _tmpRssi;
                _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp_1);
                final Integer _tmpCalibratedPower;
                // Checked with isNull first, so a stored NULL comes back as null rather than as a
                // number.
                if (_cursor.isNull(_cursorIndexOfCalibratedPower)) {
                    _tmpCalibratedPower = null;
                } else {
                    _tmpCalibratedPower = _cursor.getInt(_cursorIndexOfCalibratedPower);
                }
                final LocationEvent _tmpLocation;
                // A location is rebuilt unless all eight loc_ columns are NULL. An event inserted
                // without a location therefore reads back with null, while an event with any loc_
                // value, say only loc_latitude, gets a LocationEvent.
                if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfProvider) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfHacc) && _cursor.isNull(_cursorIndexOfVacc) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfPermission))) {
                    final double _tmpLatitude;
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                    final double _tmpLongitude;
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                    final float _tmpHacc;
                    _tmpHacc = _cursor.getFloat(_cursorIndexOfHacc);
                    final Float _tmpVacc;
                    // Vertical accuracy gets its own NULL check, matching the nullable bind on
                    // insert.
                    if (_cursor.isNull(_cursorIndexOfVacc)) {
                        _tmpVacc = null;
                    } else {
                        _tmpVacc = _cursor.getFloat(_cursorIndexOfVacc);
                    }
                    final long _tmpTimestamp_1;
                    _tmpTimestamp_1 = _cursor.getLong(_cursorIndexOfTimestamp);
                    final int _tmpPermission;
                    _tmpPermission = _cursor.getInt(_cursorIndexOfPermission);
                    _tmpLocation = new LocationEvent(_tmpLatitude,_tmpLongitude,_tmpHacc,_tmpVacc,_tmpTimestamp_1,_tmpPermission);
                    // Id and provider are not constructor arguments, so they are set afterwards
                    // from their own columns.
                    _tmpLocation.setId(_cursor.getLong(_cursorIndexOfId));
                    _tmpLocation.setProvider(_cursor.getString(_cursorIndexOfProvider));
                }  else  {
                    _tmpLocation = null;
                }
                _item = new BeaconEvent(_tmpUuid,_tmpMajor,_tmpMinor,_tmpMacAddress,_tmpRssi,_tmpTimestamp,_tmpCalibratedPower,_tmpLocation);
                // The event's id and provider come from the unprefixed columns, read through the
                // _1 indices.
                _item.setId(_cursor.getLong(_cursorIndexOfId_1));
                _item.setProvider(_cursor.getString(_cursorIndexOfProvider_1));
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTelemetry);
                // The telemetry JSON is handed back to the same converter that produced it on
                // insert.
                _item.setTelemetry(telemetryConverter.fromJson(_tmp));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even when mapping throws, closing the cursor and returning the query to Room's
            // pool.
            _cursor.close();
            _statement.release();
        }
    }
}
