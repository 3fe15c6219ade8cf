/*
 * Carries out ReportDao on a Room database for the report table, where each row holds a userId, a
 * type and an is_report flag. Each write runs in a transaction that commits only once
 * setTransactionSuccessful is reached. insert replaces a clashing row, delete removes rows by
 * userId alone, and deleteAll empties the table through a shared statement. findByType reads back
 * every row of one type and rebuilds a Report from each through its setters.
 */
package com.ellelor.findme.repo.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.ellelor.findme.repo.database.enrty.Report;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class ReportDaoImpl implements ReportDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfReport;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfReport;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public ReportDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfReport = new EntityInsertionAdapter<Report>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `report`(`userId`,`type`,`is_report`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Report value) {
                if (value.getUserId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUserId());
                }
                stmt.bindLong(2, value.getType());
                final int _tmp;
                // is_report is stored as 1 or 0 and read back in findByType as true for any
                // non-zero value.
                _tmp = value.isReport() ? 1 : 0;
                stmt.bindLong(3, _tmp);
            }
        };
        this.__deletionAdapterOfReport = new EntityDeletionOrUpdateAdapter<Report>(__db) {
            @Override
            public String createQuery() {
                // Only userId is matched, so the other fields of the Report passed in play no
                // part. A Report with a null userId binds NULL, which equals nothing, and removes
                // no row.
                return "DELETE FROM `report` WHERE `userId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Report value) {
                if (value.getUserId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUserId());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM report";
                return _query;
            }
        };
    }

    @Override
    public long insert(Report report) {
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfReport.insertAndReturnId(report);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(List<Report> reports) {
        int _total = 0;
        __db.beginTransaction();
        try {
            // handleMultiple runs the delete once per Report and sums the rows removed, so an
            // empty list gives 0. A failure on any one rolls back all of them, because
            // setTransactionSuccessful is never reached.
            _total +=__deletionAdapterOfReport.handleMultiple(reports);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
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
    public List<Report> findByType(int type) {
        final String _sql = "SELECT * FROM report WHERE type = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, type);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop, and
            // getColumnIndexOrThrow throws if the result lacks a column.
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfIsReport = _cursor.getColumnIndexOrThrow("is_report");
            // getCount sizes the list up front; a type with no rows gives an empty list, never
            // null.
            final List<Report> _result = new ArrayList<Report>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Report _item;
                _item = new Report();
                final String _tmpUserId;
                // A NULL userId column comes back as null from getString.
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final boolean _tmpIsReport;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsReport);
                _tmpIsReport = _tmp != 0;
                _item.setReport(_tmpIsReport);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even when building an item throws.
            _cursor.close();
            _statement.release();
        }
    }
}
