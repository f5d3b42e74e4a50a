/*
 * Declares the SDK's Room database and its five DAOs. Its companion gives ContextSingleton the
 * builder that opens the "pinch.db" file through PinchDatabase_Impl.
 */
package com.wellaza.pinch.core.db

import androidx.room.Room
import androidx.room.RoomDatabase
import com.wellaza.pinch.core.db.dao.AggregatedLocationDao
import com.wellaza.pinch.core.db.dao.BeaconDao
import com.wellaza.pinch.core.db.dao.FailedCustomEventUploadDao
import com.wellaza.pinch.core.db.dao.LocationEventDao
import com.wellaza.pinch.core.db.dao.SdkExceptionDao
import com.wellaza.pinch.core.util.ContextSingleton

/**
 * The SDK's database, one per app. Room's builder opens it through [PinchDatabase_Impl]. The SDK
 * writes from lifecycle callbacks and broadcast receivers too, so the main thread may query.
 */
abstract class PinchDatabase : RoomDatabase() {
    abstract fun locationEventDao(): LocationEventDao

    abstract fun beaconDao(): BeaconDao

    abstract fun sdkExceptionDao(): SdkExceptionDao

    abstract fun failedCustomEventUploadDao(): FailedCustomEventUploadDao

    abstract fun aggregatedLocationDao(): AggregatedLocationDao

    companion object : ContextSingleton<PinchDatabase>({
        /**
         * allowMainThreadQueries turns off Room's check that throws when the database is queried
         * on the main thread.
         */
        Room.databaseBuilder(it, PinchDatabase::class.java, "pinch.db").allowMainThreadQueries().build()
    })
}
