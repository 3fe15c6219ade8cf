/*
 * Implements BasicUserDao on top of the RoomDatabase passed to the constructor, which builds every
 * statement holder up front. Reads run a pooled RoomSQLiteQuery and map each Cursor row, column by
 * column, into a BasicUser. Writes run inside a transaction begun and ended on that same database.
 * The two delete methods borrow a shared compiled statement with acquire and return it with
 * release in a finally block. Inserts hand the whole list to an insertion adapter, which binds
 * each BasicUser to one INSERT OR REPLACE statement.
 */
package com.ellelor.findme.repo.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.ellelor.findme.repo.database.enrty.BasicUser;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class BasicUserDaoImpl implements BasicUserDao {
    private final RoomDatabase __db;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBasicUser;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByUserId;

    // Only stores the database and builds the adapter and statement objects; no SQL runs in the
    // constructor.
    public BasicUserDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBasicUser = new EntityInsertionAdapter<BasicUser>(__db) {
            @Override
            public String createQuery() {
                // The column order sets the bind indexes: 1 userId, 2 avatar, 3 vipType, 4
                // nickname. OR REPLACE removes a row that conflicts with the new one before
                // inserting it.
                return "INSERT OR REPLACE INTO `basic_user`(`userId`,`avatar`,`vipType`,`nickname`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BasicUser value) {
                // bindString rejects null, so each nullable String has an explicit NULL branch.
                // One compiled statement serves every item, so binding NULL also keeps an earlier
                // item's value from carrying over.
                if (value.getUserId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUserId());
                }
                if (value.getAvatar() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAvatar());
                }
                // vipType goes through bindLong with no null branch.
                stmt.bindLong(3, value.getVipType());
                if (value.getNickname() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getNickname());
                }
            }
        };
        this.__deletionAdapterOfBasicUser = new EntityDeletionOrUpdateAdapter<BasicUser>(__db) {
            @Override
            public String createQuery() {
                // Matches a row by userId alone.
                return "DELETE FROM `basic_user` WHERE `userId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BasicUser value) {
                if (value.getUserId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUserId());
                }
            }
        };
        this.__updateAdapterOfBasicUser = new EntityDeletionOrUpdateAdapter<BasicUser>(__db) {
            @Override
            public String createQuery() {
                // Placeholders 1 to 4 set every column and placeholder 5 is the userId in the
                // WHERE clause. OR ABORT undoes just this statement when a constraint conflicts.
                return "UPDATE OR ABORT `basic_user` SET `userId` = ?,`avatar` = ?,`vipType` = ?,`nickname` = ? WHERE `userId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BasicUser value) {
                if (value.getUserId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUserId());
                }
                if (value.getAvatar() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAvatar());
                }
                stmt.bindLong(3, value.getVipType());
                if (value.getNickname() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getNickname());
                }
                // Binding the same userId at 5 as at 1 finds the row by its id and leaves that id
                // unchanged.
                if (value.getUserId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getUserId());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM basic_user";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByUserId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM basic_user WHERE userId = ?";
                return _query;
            }
        };
    }


    @Override
    public int deleteAll() {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it goes back to its holder even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Returns the number of rows removed, for example 3 when the table held three users
            // and 0 when it was empty.
            final int _result = _stmt.executeUpdateDelete();
            // Without this mark, endTransaction rolls the delete back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public int deleteByUserId(String userId) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserId.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // A null userId binds NULL. Because userId = NULL is never true in SQL, nothing is
            // deleted and the method returns 0.
            if (userId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, userId);
            }
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByUserId.release(_stmt);
        }
    }

    @Override
    public List<BasicUser> getAll() {
        final String _sql = "SELECT * FROM basic_user";
        // Uses zero bind arguments because the SQL has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow
            // fails before any row is read if a column is missing.
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
            final int _cursorIndexOfVipType = _cursor.getColumnIndexOrThrow("vipType");
            final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
            // The list is presized to the row count, so an empty table yields an empty list, never
            // null.
            final List<BasicUser> _result = new ArrayList<BasicUser>(_cursor.getCount());
            BasicUser _item;
            while (_cursor.moveToNext()) {
                _item = new BasicUser();
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final String _tmpAvatar;
                _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
                _item.setAvatar(_tmpAvatar);
                final int _tmpVipType;
                _tmpVipType = _cursor.getInt(_cursorIndexOfVipType);
                _item.setVipType(_tmpVipType);
                final String _tmpNickname;
                _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                _item.setNickname(_tmpNickname);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and the pooled query are freed even when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long[] insert(List<BasicUser> list) {
        // The whole list is written in one transaction, so an exception partway through leaves
        // none of it inserted.
        __db.beginTransaction();
        try {
            // Returns one row id per item in list order; for example, a list of three users gives
            // an array of length 3.
            long[] _result = __insertionAdapterOfBasicUser.insertAndReturnIdsArray(list);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    private final EntityInsertionAdapter __insertionAdapterOfBasicUser;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfBasicUser;
}
