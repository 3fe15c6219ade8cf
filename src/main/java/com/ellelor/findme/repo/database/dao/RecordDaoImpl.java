/*
 * Carries out RecordDao on a Room database for the record table, a key-value store where each row
 * keeps a key with a boolean, an int and a string value. Each write runs in its own transaction
 * and commits only once setTransactionSuccessful is reached, so an exception rolls it back. Reads
 * bind the key, take the first row and fall back to false or 0 when no row matches. The shared
 * delete statement is acquired and released around each use so it can be reused.
 */
package com.ellelor.findme.repo.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.ellelor.findme.repo.database.enrty.Record;

@SuppressWarnings({"unchecked", "deprecation"})
public class RecordDaoImpl implements RecordDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfRecord;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public RecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRecord = new EntityInsertionAdapter<Record>(__db) {
            @Override
            public String createQuery() {
                // On a clash with a unique or primary key, OR REPLACE deletes the old row and
                // writes this one, so insert doubles as update.
                return "INSERT OR REPLACE INTO `record`(`r_key`,`boolean_value`,`int_value`,`value`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Record value) {
                if (value.getKey() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getKey());
                }
                final int _tmp;
                // SQLite has no boolean type, so true is stored as 1 and false as 0, and
                // getBooleanValue reads any non-zero value back as true.
                _tmp = value.getBooleanValue() ? 1 : 0;
                stmt.bindLong(2, _tmp);
                stmt.bindLong(3, value.getIntValue());
                if (value.getValue() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getValue());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM record";
                return _query;
            }
        };
    }

    @Override
    public long insert(Record record) {
        __db.beginTransaction();
        try {
            // Returns the row id of the written row; the transaction commits only after this call
            // succeeds.
            long _result = __insertionAdapterOfRecord.insertAndReturnId(record);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteAll() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Returns how many rows were removed, 0 on an empty table.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public boolean getBooleanValue(String key) {
        final String _sql = "SELECT record.boolean_value FROM record WHERE `r_key` =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null key binds NULL, and r_key = NULL is never true in SQL, so no row matches and the
        // result is false.
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // No row gives false.
            final boolean _result;
            if (_cursor.moveToFirst()) {
                final int _tmp;
                _tmp = _cursor.getInt(0);
                _result = _tmp != 0;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            // The cursor is closed and the query object released even when reading throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getIntValue(String key) {
        final String _sql = "SELECT record.int_value FROM record WHERE `r_key` =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Same null rule as getBooleanValue: a null key matches no row and gives 0, which cannot
        // be told apart from a stored 0.
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // No row gives 0.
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
