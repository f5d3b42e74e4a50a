/*
 * Supplies the Room internals behind PinchDatabase: an open helper that creates six tables at
 * schema version 1, an invalidation tracker over them, a transactional clear and lazily made DAOs.
 * TABLES is shared by dropping, clearing and invalidation tracking, so it must name every table
 * that createAllTables makes. Each time the file is opened, the open callback hands the connection
 * to Room and starts invalidation tracking on it.
 */
package com.wellaza.pinch.core.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.wellaza.pinch.core.db.dao.AggregatedLocationDao;
import com.wellaza.pinch.core.db.dao.AggregatedLocationDaoImpl;
import com.wellaza.pinch.core.db.dao.BeaconDao;
import com.wellaza.pinch.core.db.dao.BeaconEventDaoImpl;
import com.wellaza.pinch.core.db.dao.FailedCustomEventUploadDao;
import com.wellaza.pinch.core.db.dao.FailedCustomEventUploadDaoImpl;
import com.wellaza.pinch.core.db.dao.LocationEventDao;
import com.wellaza.pinch.core.db.dao.LocationEventDaoImpl;
import com.wellaza.pinch.core.db.dao.SdkExceptionDao;
import com.wellaza.pinch.core.db.dao.SdkExceptionDaoImpl;

import java.util.HashMap;

/**
 * The implementation Room's builder looks up for PinchDatabase: the schema of the six tables the
 * DAOs use, and one instance of each DAO.
 */
public final class PinchDatabase_Impl extends PinchDatabase {
    /**
     * Drop, clear and invalidation tracking all read this list; a table created below but missing
     * here would survive dropAllTables and clearAllTables and go untracked.
     */
    private static final String[] TABLES = {"LocationEvent", "BeaconEvent", "SDKException",
            "FailedCustomEventUpload", "AggregatedLocation", "AggregatedLocationAccess"};

    /**
     * volatile lets a thread that sees a non-null DAO also see it fully built; the getters below
     * check once without the lock and again inside it.
     */
    private volatile LocationEventDao _locationEventDao;
    private volatile BeaconDao _beaconDao;
    private volatile SdkExceptionDao _sdkExceptionDao;
    private volatile FailedCustomEventUploadDao _failedCustomEventUploadDao;
    private volatile AggregatedLocationDao _aggregatedLocationDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1; "pinch-1" is passed as both the identity hash and the legacy hash.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS makes each statement leave an existing table as it is.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `LocationEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `provider` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `hacc` REAL NOT NULL, `vacc` REAL, `timestamp` INTEGER NOT NULL, `permission` INTEGER NOT NULL)");
                // The loc_ columns hold the sighting's location and are all nullable, so an event
                // stored without a location fits.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `BeaconEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `provider` TEXT, `telemetry` TEXT, `uuid` TEXT, `major` INTEGER NOT NULL, `minor` INTEGER NOT NULL, `macAddress` TEXT, `rssi` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `calibratedPower` INTEGER, `loc_id` INTEGER, `loc_provider` TEXT, `loc_latitude` REAL, `loc_longitude` REAL, `loc_hacc` REAL, `loc_vacc` REAL, `loc_timestamp` INTEGER, `loc_permission` INTEGER)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SDKException` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `from` TEXT, `cause` TEXT, `message` TEXT, `timestamp` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `FailedCustomEventUpload` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `jsonString` TEXT, `httpMethod` TEXT, `eventType` INTEGER NOT NULL)");
                // The key is the pair, so one geohash can hold many locations, while
                // AggregatedLocationAccess below keeps one row per geohash.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `AggregatedLocation` (`geohash` TEXT NOT NULL, `locationId` TEXT NOT NULL, `encodedPolyline` TEXT, PRIMARY KEY(`geohash`, `locationId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `AggregatedLocationAccess` (`geohash` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`geohash`))");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                for (String table : TABLES) {
                    _db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Runs on every open, not only on creation, so Room always holds the current
                // connection and tracks changes on it.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Accepts the file's schema without inspecting any table.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "pinch-1", "pinch-1");
        // configuration.name carries "pinch.db" from PinchDatabase's builder, so this helper opens
        // that file.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The empty maps mean no shadow tables and no views; only the six tables in TABLES are
        // observed.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All the DELETEs share one transaction: if one throws, endTransaction runs without
            // setTransactionSuccessful and the earlier deletes roll back.
            super.beginTransaction();
            for (String table : TABLES) {
                // DELETE removes rows but keeps each table; the AUTOINCREMENT counters in
                // sqlite_sequence are not reset, so ids keep counting up after a clear.
                _db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public LocationEventDao locationEventDao() {
        // Double-checked, as in every getter below: the unlocked check skips the lock once a DAO
        // exists, and the second check stops two racing threads from both building one.
        if (_locationEventDao == null) {
            synchronized (this) {
                if (_locationEventDao == null) _locationEventDao = new LocationEventDaoImpl(this);
            }
        }
        return _locationEventDao;
    }

    @Override
    public BeaconDao beaconDao() {
        if (_beaconDao == null) {
            synchronized (this) {
                if (_beaconDao == null) _beaconDao = new BeaconEventDaoImpl(this);
            }
        }
        return _beaconDao;
    }

    @Override
    public SdkExceptionDao sdkExceptionDao() {
        if (_sdkExceptionDao == null) {
            synchronized (this) {
                if (_sdkExceptionDao == null) _sdkExceptionDao = new SdkExceptionDaoImpl(this);
            }
        }
        return _sdkExceptionDao;
    }

    @Override
    public FailedCustomEventUploadDao failedCustomEventUploadDao() {
        if (_failedCustomEventUploadDao == null) {
            synchronized (this) {
                if (_failedCustomEventUploadDao == null) _failedCustomEventUploadDao = new FailedCustomEventUploadDaoImpl(this);
            }
        }
        return _failedCustomEventUploadDao;
    }

    @Override
    public AggregatedLocationDao aggregatedLocationDao() {
        if (_aggregatedLocationDao == null) {
            synchronized (this) {
                if (_aggregatedLocationDao == null) _aggregatedLocationDao = new AggregatedLocationDaoImpl(this);
            }
        }
        return _aggregatedLocationDao;
    }
}
