/*
 * Stores and reads FailedCustomEventUpload rows in a Room database, each holding a JSON body, an
 * HTTP method and an event type. The constructor builds three reusable statements on the shared
 * RoomDatabase: an insert, a delete by id and a delete of every row. insert, delete and deleteAll
 * each run one of these inside a transaction they open and close. getAll maps every row of a
 * full-table query back into an object. Every call blocks its thread until the database work is
 * done.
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

import com.wellaza.pinch.core.model.FailedCustomEventUpload;

import java.util.ArrayList;
import java.util.List;

public final class FailedCustomEventUploadDaoImpl implements FailedCustomEventUploadDao {
    /**
     * Database that every statement here is compiled against, and whose transactions each write
     * opens and closes.
     */
    private final RoomDatabase __db;

    /**
     * Insert statement that Room compiles once and rebinds with fresh values for each entity
     * passed to insert.
     */
    private final EntityInsertionAdapter<FailedCustomEventUpload> __insertionAdapterOfFailedCustomEventUpload;

    private final EntityDeletionOrUpdateAdapter<FailedCustomEventUpload> __deletionAdapterOfFailedCustomEventUpload;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public FailedCustomEventUploadDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFailedCustomEventUpload = new EntityInsertionAdapter<FailedCustomEventUpload>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a zero id into NULL, so an entity whose id is still 0 lets SQLite
                // choose the key when id is an integer primary key. OR ABORT makes a constraint
                // clash throw and undo this statement.
                return "INSERT OR ABORT INTO `FailedCustomEventUpload` (`id`,`jsonString`,`httpMethod`,`eventType`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FailedCustomEventUpload value) {
                // Parameters follow the column list above: 1 id, 2 jsonString, 3 httpMethod, 4
                // eventType. Each absent string is bound as NULL, because bindString rejects null.
                stmt.bindLong(1, value.getId());
                if (value.getJsonString() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getJsonString());
                }
                if (value.getHttpMethod() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getHttpMethod());
                }
                stmt.bindLong(4, value.getEventType());
            }
        };
        this.__deletionAdapterOfFailedCustomEventUpload = new EntityDeletionOrUpdateAdapter<FailedCustomEventUpload>(__db) {
            @Override
            public String createQuery() {
                // Only the id picks the row, so the other fields of the object passed to delete
                // play no part.
                return "DELETE FROM `FailedCustomEventUpload` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FailedCustomEventUpload value) {
                stmt.bindLong(1, value.getId());
            }
        };
        // Shared statement that wipes the table; acquire and release hand out one compiled copy at
        // a time so it can be reused.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM FailedCustomEventUpload";
                return _query;
            }
        };
    }

    @Override
    public void delete(final FailedCustomEventUpload failedCustomEventUpload) {
        // Room's guard against blocking calls made from a suspending transaction's context; it
        // throws rather than run outside that transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the id and runs the delete; an id with no matching row removes nothing
            // and does not fail.
            __deletionAdapterOfFailedCustomEventUpload.handle(failedCustomEventUpload);
            // Marks success so endTransaction commits; if handle throws, this is skipped and
            // endTransaction rolls back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final FailedCustomEventUpload failedCustomEventUpload) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // A constraint failure throws from here, so the transaction rolls back in finally and
            // the exception reaches the caller.
            __insertionAdapterOfFailedCustomEventUpload.insert(failedCustomEventUpload);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is taken before the transaction begins and handed back in finally after it
        // ends, so it returns for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Removes every row in one statement; the count of removed rows that it returns is
            // dropped.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<FailedCustomEventUpload> getAll() {
        final String _sql = "SELECT `FailedCustomEventUpload`.`id` AS `id`, `FailedCustomEventUpload`.`jsonString` AS `jsonString`, `FailedCustomEventUpload`.`httpMethod` AS `httpMethod`, `FailedCustomEventUpload`.`eventType` AS `eventType` FROM FailedCustomEventUpload";
        // Pooled query object with zero arguments; it is released in finally so it can be reused.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // No copy of the cursor and no cancellation signal; rows are read straight from the
        // returned cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once, before the loop; a missing column throws here
            // rather than letting the loop read the wrong field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfJsonString = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonString");
            final int _cursorIndexOfHttpMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "httpMethod");
            final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
            // Sized from the row count; an empty table gives an empty list, not null.
            final List<FailedCustomEventUpload> _result = new ArrayList<FailedCustomEventUpload>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final FailedCustomEventUpload _item;
                final String _tmpJsonString;
                _tmpJsonString = _cursor.getString(_cursorIndexOfJsonString);
                final String _tmpHttpMethod;
                _tmpHttpMethod = _cursor.getString(_cursorIndexOfHttpMethod);
                final int _tmpEventType;
                _tmpEventType = _cursor.getInt(_cursorIndexOfEventType);
                // The constructor takes no id, so the stored key is applied afterwards with setId,
                // which lets delete later match this row.
                _item = new FailedCustomEventUpload(_tmpJsonString,_tmpHttpMethod,_tmpEventType);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released whether mapping succeeds or throws.
            _cursor.close();
            _statement.release();
        }
    }
}
