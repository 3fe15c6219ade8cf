/*
 * Implements MatchItemDao over a RoomDatabase and stores each MatchItem as one 21-column row of
 * match_item. Plain fields map to their own columns. The album list and the three RelatedInfo
 * lists are stored as JSON text through JsonConverters, and the nested SameFriend is flattened
 * into the three FD_ columns. Writes bind a MatchItem by position into INSERT OR REPLACE. getAll
 * walks a Cursor and rebuilds each MatchItem, parsing the JSON back and recreating SameFriend only
 * when one of its columns holds a value. Deletes borrow shared compiled statements inside a
 * transaction and return them in a finally block.
 */
package com.ellelor.findme.repo.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.ellelor.findme.model.RelatedInfo;
import com.ellelor.findme.model.SameFriend;
import com.ellelor.findme.repo.database.converter.JsonConverters;
import com.ellelor.findme.repo.database.enrty.MatchItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class MatchItemDaoImpl implements MatchItemDao {
    // Runs every statement in this class and owns the transactions that the write methods open.
    private final RoomDatabase __db;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMatchItem;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    // Reusable compiled statement for deleteByUserId: acquire hands it out and release takes it
    // back.
    private final SharedSQLiteStatement __preparedStmtOfDeleteByUserId;

    // Only builds the adapter and statement objects; no SQL runs here.
    public MatchItemDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMatchItem = new EntityInsertionAdapter<MatchItem>(__db) {
            @Override
            public String createQuery() {
                // There are twenty-one placeholders in this column order, and each bind index
                // below must match its position: for example, 7 is albumList, 15 is authList and
                // 19 to 21 are the FD_ columns. The delete and update adapters match on user_id,
                // so OR REPLACE overwrites a stored row that has the same user_id.
                return "INSERT OR REPLACE INTO `match_item`(`user_id`,`nickname`,`userSign`,`age`,`video_auth`,`gender`,`albumList`,`companyAbbr`,`universityAbbr`,`title`,`vocation`,`industry`,`education`,`vip_type`,`authList`,`characterList`,`interestList`,`dateList`,`FD_userId`,`FD_avatar`,`FD_url`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MatchItem value) {
                // bindString rejects null, so each nullable String has an explicit NULL branch.
                if (value.getUserId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUserId());
                }
                if (value.getNickname() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getNickname());
                }
                if (value.getUserSign() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUserSign());
                }
                // age and videoAuth go through bindLong with no null branch.
                stmt.bindLong(4, value.getAge());
                stmt.bindLong(5, value.getVideoAuth());
                if (value.getGender() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getGender());
                }
                final String _tmp;
                // albumList is stored as a JSON array string. A null list stays null and becomes
                // SQL NULL, while an empty list is stored as the text [].
                _tmp = JsonConverters.stringListToJson(value.getAlbumList());
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp);
                }
                if (value.getCompanyAbbr() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getCompanyAbbr());
                }
                if (value.getUniversityAbbr() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getUniversityAbbr());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getTitle());
                }
                if (value.getVocation() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getVocation());
                }
                if (value.getIndustry() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getIndustry());
                }
                if (value.getEducation() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getEducation());
                }
                // vip_type, like age, is bound as a number with no null check.
                stmt.bindLong(14, value.getVipType());
                // The String from getAuth goes into the authList column as it is, with no
                // converter.
                if (value.getAuth() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getAuth());
                }
                final String _tmp_1;
                // Each of the three RelatedInfo lists becomes its own JSON column (16, 17 and 18)
                // through the same converter, so null lists bind NULL.
                _tmp_1 = JsonConverters.relatedInfoListToJson(value.getCharacterList());
                if (_tmp_1 == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = JsonConverters.relatedInfoListToJson(value.getInterestList());
                if (_tmp_2 == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, _tmp_2);
                }
                final String _tmp_3;
                _tmp_3 = JsonConverters.relatedInfoListToJson(value.getDateList());
                if (_tmp_3 == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, _tmp_3);
                }
                // SameFriend is flattened into the FD_ columns. The adapter reuses one compiled
                // statement for every item in the batch, and an index left unbound would keep the
                // previous item's value. So when SameFriend is absent, all three columns get an
                // explicit NULL.
                final SameFriend _tmpSameFriend = value.getSameFriend();
                if (_tmpSameFriend != null) {
                    // A SameFriend that is present can still have null fields, and each one is
                    // bound as NULL on its own.
                    if (_tmpSameFriend.getUserId() == null) {
                        stmt.bindNull(19);
                    } else {
                        stmt.bindString(19, _tmpSameFriend.getUserId());
                    }
                    if (_tmpSameFriend.getAvatar() == null) {
                        stmt.bindNull(20);
                    } else {
                        stmt.bindString(20, _tmpSameFriend.getAvatar());
                    }
                    if (_tmpSameFriend.getUrl() == null) {
                        stmt.bindNull(21);
                    } else {
                        stmt.bindString(21, _tmpSameFriend.getUrl());
                    }
                } else {
                    stmt.bindNull(19);
                    stmt.bindNull(20);
                    stmt.bindNull(21);
                }
            }
        };
        this.__deletionAdapterOfMatchItem = new EntityDeletionOrUpdateAdapter<MatchItem>(__db) {
            @Override
            public String createQuery() {
                // Matches a row by user_id alone, the same key that the update adapter and
                // deleteByUserId use.
                return "DELETE FROM `match_item` WHERE `user_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MatchItem value) {
                if (value.getUserId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUserId());
                }
            }
        };
        this.__updateAdapterOfMatchItem = new EntityDeletionOrUpdateAdapter<MatchItem>(__db) {
            @Override
            public String createQuery() {
                // Placeholders 1 to 21 set every column in the same order as the insert, and
                // placeholder 22 is the user_id in the WHERE clause. OR ABORT undoes just this
                // statement when a constraint conflicts.
                return "UPDATE OR ABORT `match_item` SET `user_id` = ?,`nickname` = ?,`userSign` = ?,`age` = ?,`video_auth` = ?,`gender` = ?,`albumList` = ?,`companyAbbr` = ?,`universityAbbr` = ?,`title` = ?,`vocation` = ?,`industry` = ?,`education` = ?,`vip_type` = ?,`authList` = ?,`characterList` = ?,`interestList` = ?,`dateList` = ?,`FD_userId` = ?,`FD_avatar` = ?,`FD_url` = ? WHERE `user_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MatchItem value) {
                if (value.getUserId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUserId());
                }
                if (value.getNickname() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getNickname());
                }
                if (value.getUserSign() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUserSign());
                }
                stmt.bindLong(4, value.getAge());
                stmt.bindLong(5, value.getVideoAuth());
                if (value.getGender() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getGender());
                }
                final String _tmp;
                // Uses the same JSON encoding as the insert path, so a row written by either path
                // reads back the same in getAll.
                _tmp = JsonConverters.stringListToJson(value.getAlbumList());
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp);
                }
                if (value.getCompanyAbbr() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getCompanyAbbr());
                }
                if (value.getUniversityAbbr() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getUniversityAbbr());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getTitle());
                }
                if (value.getVocation() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getVocation());
                }
                if (value.getIndustry() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getIndustry());
                }
                if (value.getEducation() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getEducation());
                }
                stmt.bindLong(14, value.getVipType());
                if (value.getAuth() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getAuth());
                }
                // Columns 16 to 18 take the character, interest and date lists in that order, the
                // same slots the insert uses.
                final String _tmp_1;
                _tmp_1 = JsonConverters.relatedInfoListToJson(value.getCharacterList());
                if (_tmp_1 == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = JsonConverters.relatedInfoListToJson(value.getInterestList());
                if (_tmp_2 == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, _tmp_2);
                }
                final String _tmp_3;
                _tmp_3 = JsonConverters.relatedInfoListToJson(value.getDateList());
                if (_tmp_3 == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, _tmp_3);
                }
                // As on insert, all three FD_ columns get NULL when SameFriend is absent, so no
                // earlier binding survives on the reused statement.
                final SameFriend _tmpSameFriend = value.getSameFriend();
                if (_tmpSameFriend != null) {
                    if (_tmpSameFriend.getUserId() == null) {
                        stmt.bindNull(19);
                    } else {
                        stmt.bindString(19, _tmpSameFriend.getUserId());
                    }
                    if (_tmpSameFriend.getAvatar() == null) {
                        stmt.bindNull(20);
                    } else {
                        stmt.bindString(20, _tmpSameFriend.getAvatar());
                    }
                    if (_tmpSameFriend.getUrl() == null) {
                        stmt.bindNull(21);
                    } else {
                        stmt.bindString(21, _tmpSameFriend.getUrl());
                    }
                } else {
                    stmt.bindNull(19);
                    stmt.bindNull(20);
                    stmt.bindNull(21);
                }
                // Index 22 finds the row to change by the item's own user_id. Because index 1 sets
                // user_id to that same value, the key stays the same.
                if (value.getUserId() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getUserId());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM match_item";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByUserId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Runs the same DELETE as the interface query, with the single parameter bound at
                // index 1.
                final String _query = "DELETE FROM match_item WHERE user_id =?";
                return _query;
            }
        };
    }

    @Override
    public int deleteAll() {
        // The statement is taken before the transaction begins and returned in finally after it
        // ends, so it goes back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Returns how many rows were removed, for example 0 on a table that is already empty.
            final int _result = _stmt.executeUpdateDelete();
            // Marks success before endTransaction; without this mark, endTransaction rolls the
            // delete back.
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
            // Bind positions start at 1, not 0.
            int _argIndex = 1;
            // A null userId binds NULL. Because user_id = NULL is never true in SQL, nothing is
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
    public List<MatchItem> getAll() {
        final String _sql = "SELECT * FROM match_item";
        // Pooled query with zero bind arguments, released in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Each column index is looked up once, before the loop. getColumnIndexOrThrow throws
            // before any row is read if a name such as FD_url is missing from the result.
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
            final int _cursorIndexOfUserSign = _cursor.getColumnIndexOrThrow("userSign");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfVideoAuth = _cursor.getColumnIndexOrThrow("video_auth");
            final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
            final int _cursorIndexOfAlbumList = _cursor.getColumnIndexOrThrow("albumList");
            final int _cursorIndexOfCompanyAbbr = _cursor.getColumnIndexOrThrow("companyAbbr");
            final int _cursorIndexOfUniversityAbbr = _cursor.getColumnIndexOrThrow("universityAbbr");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfVocation = _cursor.getColumnIndexOrThrow("vocation");
            final int _cursorIndexOfIndustry = _cursor.getColumnIndexOrThrow("industry");
            final int _cursorIndexOfEducation = _cursor.getColumnIndexOrThrow("education");
            final int _cursorIndexOfVipType = _cursor.getColumnIndexOrThrow("vip_type");
            final int _cursorIndexOfAuth = _cursor.getColumnIndexOrThrow("authList");
            final int _cursorIndexOfCharacterList = _cursor.getColumnIndexOrThrow("characterList");
            final int _cursorIndexOfInterestList = _cursor.getColumnIndexOrThrow("interestList");
            final int _cursorIndexOfDateList = _cursor.getColumnIndexOrThrow("dateList");
            final int _cursorIndexOfSameFriendUserId = _cursor.getColumnIndexOrThrow("FD_userId");
            final int _cursorIndexOfSameFriendAvatar = _cursor.getColumnIndexOrThrow("FD_avatar");
            final int _cursorIndexOfSameFriendUrl = _cursor.getColumnIndexOrThrow("FD_url");
            // Presized to the row count, so an empty table gives an empty list, never null.
            final List<MatchItem> _result = new ArrayList<MatchItem>(_cursor.getCount());
            MatchItem _item;
            // The cursor starts before the first row, so moveToNext visits each row once and the
            // loop ends after the last one.
            while (_cursor.moveToNext()) {
                _item = new MatchItem();
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final String _tmpNickname;
                _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                _item.setNickname(_tmpNickname);
                final String _tmpUserSign;
                _tmpUserSign = _cursor.getString(_cursorIndexOfUserSign);
                _item.setUserSign(_tmpUserSign);
                final int _tmpAge;
                _tmpAge = _cursor.getInt(_cursorIndexOfAge);
                _item.setAge(_tmpAge);
                final int _tmpVideoAuth;
                _tmpVideoAuth = _cursor.getInt(_cursorIndexOfVideoAuth);
                _item.setVideoAuth(_tmpVideoAuth);
                final String _tmpGender;
                _tmpGender = _cursor.getString(_cursorIndexOfGender);
                _item.setGender(_tmpGender);
                final List<String> _tmpAlbumList;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfAlbumList);
                // A NULL albumList column gives a null list, not an empty one, while the text []
                // gives an empty list.
                _tmpAlbumList = JsonConverters.jsonToStringList(_tmp);
                _item.setAlbumList(_tmpAlbumList);
                final String _tmpCompanyAbbr;
                _tmpCompanyAbbr = _cursor.getString(_cursorIndexOfCompanyAbbr);
                _item.setCompanyAbbr(_tmpCompanyAbbr);
                final String _tmpUniversityAbbr;
                _tmpUniversityAbbr = _cursor.getString(_cursorIndexOfUniversityAbbr);
                _item.setUniversityAbbr(_tmpUniversityAbbr);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmpTitle);
                final String _tmpVocation;
                _tmpVocation = _cursor.getString(_cursorIndexOfVocation);
                _item.setVocation(_tmpVocation);
                final String _tmpIndustry;
                _tmpIndustry = _cursor.getString(_cursorIndexOfIndustry);
                _item.setIndustry(_tmpIndustry);
                final String _tmpEducation;
                _tmpEducation = _cursor.getString(_cursorIndexOfEducation);
                _item.setEducation(_tmpEducation);
                final int _tmpVipType;
                _tmpVipType = _cursor.getInt(_cursorIndexOfVipType);
                _item.setVipType(_tmpVipType);
                final String _tmpAuth;
                _tmpAuth = _cursor.getString(_cursorIndexOfAuth);
                // authList is read back as a plain String, the same way it was bound.
                _item.setAuth(_tmpAuth);
                final List<RelatedInfo> _tmpCharacterList;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfCharacterList);
                // jsonToRelatedInfoList turns the stored JSON array back into RelatedInfo objects,
                // and a NULL column gives null. The same step repeats for the interest and date
                // lists.
                _tmpCharacterList = JsonConverters.jsonToRelatedInfoList(_tmp_1);
                _item.setCharacterList(_tmpCharacterList);
                final List<RelatedInfo> _tmpInterestList;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfInterestList);
                _tmpInterestList = JsonConverters.jsonToRelatedInfoList(_tmp_2);
                _item.setInterestList(_tmpInterestList);
                final List<RelatedInfo> _tmpDateList;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfDateList);
                _tmpDateList = JsonConverters.jsonToRelatedInfoList(_tmp_3);
                _item.setDateList(_tmpDateList);
                final SameFriend _tmpSameFriend;
                // SameFriend is rebuilt unless all three FD_ columns are NULL. For example, a row
                // with FD_userId and FD_avatar NULL but FD_url set gives a SameFriend whose userId
                // and avatar are null. A row with all three NULL gives a null SameFriend, which
                // matches how a missing SameFriend was written.
                if (!(_cursor.isNull(_cursorIndexOfSameFriendUserId) && _cursor.isNull(_cursorIndexOfSameFriendAvatar) && _cursor.isNull(_cursorIndexOfSameFriendUrl))) {
                    _tmpSameFriend = new SameFriend();
                    final String _tmpUserId_1;
                    _tmpUserId_1 = _cursor.getString(_cursorIndexOfSameFriendUserId);
                    _tmpSameFriend.setUserId(_tmpUserId_1);
                    final String _tmpAvatar;
                    _tmpAvatar = _cursor.getString(_cursorIndexOfSameFriendAvatar);
                    _tmpSameFriend.setAvatar(_tmpAvatar);
                    final String _tmpUrl;
                    _tmpUrl = _cursor.getString(_cursorIndexOfSameFriendUrl);
                    _tmpSameFriend.setUrl(_tmpUrl);
                } else {
                    _tmpSameFriend = null;
                }
                // The SameFriend is set even when it is null, so every returned item has that
                // field set from its own row.
                _item.setSameFriend(_tmpSameFriend);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even if parsing a JSON column
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long[] insert(List<MatchItem> list) {
        // The whole list goes through one transaction: either every item is written or, on an
        // exception, none of them are.
        __db.beginTransaction();
        try {
            // Returns row ids in list order, one per item.
            long[] _result = __insertionAdapterOfMatchItem.insertAndReturnIdsArray(list);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    private final EntityInsertionAdapter __insertionAdapterOfMatchItem;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfMatchItem;
}
