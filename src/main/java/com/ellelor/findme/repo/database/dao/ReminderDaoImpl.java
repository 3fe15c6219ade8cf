/*
 * Carries out ReminderDao on a Room database. insert, markRead and deleteAll each run in their own
 * transaction, which commits only once setTransactionSuccessful is reached, and they return the
 * new row id or the number of rows changed. markRead and deleteAll each reuse one shared
 * statement, acquired before and released after the transaction. getUnreadCount builds its SQL on
 * each call, because the number of codes decides how many placeholders the IN list needs.
 */
package com.ellelor.findme.repo.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.ellelor.findme.repo.database.enrty.Reminder;

@SuppressWarnings({"unchecked", "deprecation"})
public class ReminderDaoImpl implements ReminderDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfReminder;

    private final SharedSQLiteStatement __preparedStmtOfMarkRead;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public ReminderDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfReminder = new EntityInsertionAdapter<Reminder>(__db) {
            @Override
            public String createQuery() {
                // A null id is bound as NULL, so SQLite assigns the next AUTOINCREMENT value.
                return "INSERT OR ABORT INTO `reminder`(`id`,`reminderId`,`userId`,`data`,`foreground`,`unread`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Reminder value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                stmt.bindLong(2, value.reminderId);
                if (value.userId == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.userId);
                }
                if (value.data == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.data);
                }
                final int _tmp;
                // foreground is stored as 1 or 0, and unread goes in as the int it holds; markRead
                // and getUnreadCount rely on 0 meaning read and 1 unread.
                _tmp = value.foreground ? 1 : 0;
                stmt.bindLong(5, _tmp);
                stmt.bindLong(6, value.unread);
            }
        };
        this.__preparedStmtOfMarkRead = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE reminder SET unread = 0 WHERE reminderId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM reminder";
                return _query;
            }
        };
    }

    @Override
    public long insert(Reminder reminder) {
        __db.beginTransaction();
        try {
            // A clash with an existing id makes OR ABORT throw here, before
            // setTransactionSuccessful, so endTransaction rolls the transaction back and nothing
            // is written.
            long _result = __insertionAdapterOfReminder.insertAndReturnId(reminder);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int markRead(int reminderId) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkRead.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // Binds the code into the shared statement's only placeholder; the statement is reused
            // across calls, so binding each time replaces the previous code.
            _stmt.bindLong(_argIndex, reminderId);
            // Counts every row with this code, including ones already read, since the UPDATE
            // rewrites each matching row.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfMarkRead.release(_stmt);
        }
    }

    @Override
    public int deleteAll() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public int getUnreadCount(int[] reminderIds) {
        // One placeholder per code: {9001, 9002} gives "IN (?,?)".
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT COUNT(*) FROM reminder WHERE unread = 1 AND reminderId IN (");
        // A null array throws NullPointerException here. An empty one gives IN (), which SQLite
        // accepts as an empty list, so the count is 0.
        final int _inputSize = reminderIds.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (int _item : reminderIds) {
            // Placeholders are numbered from 1 in array order, so {9001, 9002} binds 9001 to the
            // first and 9002 to the second. A repeated code only matches the same rows again
            // without counting them twice.
            _statement.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
