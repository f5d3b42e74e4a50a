/*
 * Keeps SdkException records in the SDKException table of a Room database, each with an origin, a
 * cause, a message and a timestamp. The constructor prepares an insert and a delete-by-id
 * statement once. insert and delete each wrap one of these in a transaction, and getAll rebuilds
 * every row into an object. This class offers no delete-all, so rows are removed through delete,
 * using objects whose ids match stored rows, such as those getAll returns.
 */
package com.wellaza.pinch.core.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.wellaza.pinch.core.model.SdkException;

import java.util.ArrayList;
import java.util.List;

public final class SdkExceptionDaoImpl implements SdkExceptionDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<SdkException> __insertionAdapterOfSdkException;

    private final EntityDeletionOrUpdateAdapter<SdkException> __deletionAdapterOfSdkException;

    public SdkExceptionDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSdkException = new EntityInsertionAdapter<SdkException>(__db) {
            @Override
            public String createQuery() {
                // from is quoted with backticks because FROM is an SQL keyword. nullif lets a zero
                // id fall back to a key chosen by SQLite.
                return "INSERT OR ABORT INTO `SDKException` (`id`,`from`,`cause`,`message`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SdkException value) {
                // Parameters follow the column list: id, from, cause, message, timestamp. Each
                // missing string is bound as NULL.
                stmt.bindLong(1, value.getId());
                if (value.getFrom() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getFrom());
                }
                if (value.getCause() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCause());
                }
                if (value.getMessage() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMessage());
                }
                stmt.bindLong(5, value.getTimestamp());
            }
        };
        this.__deletionAdapterOfSdkException = new EntityDeletionOrUpdateAdapter<SdkException>(__db) {
            @Override
            public String createQuery() {
                // Deletes by id alone; the other fields of the passed object are ignored.
                return "DELETE FROM `SDKException` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SdkException value) {
                stmt.bindLong(1, value.getId());
            }
        };
    }

    @Override
    public void insert(final SdkException sdkException) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // A failed insert throws past setTransactionSuccessful, so endTransaction rolls back.
            __insertionAdapterOfSdkException.insert(sdkException);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final List<SdkException> sdkExceptions) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // One delete per element inside one transaction: a failure partway undoes the earlier
            // deletions, and ids with no row are skipped without error.
            __deletionAdapterOfSdkException.handleMultiple(sdkExceptions);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<SdkException> getAll() {
        // from is quoted here as well; unquoted, the keyword would break the SELECT.
        final String _sql = "SELECT `SDKException`.`id` AS `id`, `SDKException`.`from` AS `from`, `SDKException`.`cause` AS `cause`, `SDKException`.`message` AS `message`, `SDKException`.`timestamp` AS `timestamp` FROM SDKException";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Rows are read directly from the cursor, with no copy and no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
            final int _cursorIndexOfCause = CursorUtil.getColumnIndexOrThrow(_cursor, "cause");
            final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            // Presized from the row count; an empty table gives an empty list.
            final List<SdkException> _result = new ArrayList<SdkException>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SdkException _item;
                final String _tmpFrom;
                _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
                final String _tmpCause;
                _tmpCause = _cursor.getString(_cursorIndexOfCause);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                // id is not a constructor argument, so it is set afterwards; without it, delete
                // could not match this object to its row.
                _item = new SdkException(_tmpFrom,_tmpCause,_tmpMessage,_tmpTimestamp);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closed and released in finally, so the pooled query is returned even when mapping
            // fails.
            _cursor.close();
            _statement.release();
        }
    }
}
