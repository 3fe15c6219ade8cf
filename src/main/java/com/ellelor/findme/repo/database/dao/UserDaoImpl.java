/*
 * Stores and reads UserInfo objects as rows of the SQLite table `user` through Room's statement
 * helpers. The constructor builds four statements: an insert-or-replace, a delete by userId, an
 * update keyed on userId, and a delete of every row. They are kept in final fields and reused for
 * the life of this object. insert and deleteAll run their statement inside a transaction that is
 * marked successful only after execution returns normally, so a thrown exception rolls the work
 * back when endTransaction runs. findByUserId looks up columns by name and rebuilds one UserInfo,
 * turning three list fields back from the JSON text written by the same converter class.
 */
package com.ellelor.findme.repo.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.ellelor.findme.repo.database.converter.JsonConverters;
import com.ellelor.findme.repo.database.enrty.UserInfo;

/**
 * The adapter fields are declared with raw types, so passing a UserInfo to their generic methods
 * gives unchecked warnings, which this annotation silences for the whole class.
 */
@SuppressWarnings("unchecked")
public class UserDaoImpl implements UserDao {
    /**
     * Shared connection used by every adapter and method; it also supplies the begin,
     * mark-successful and end transaction calls.
     */
    private final RoomDatabase database;
    /**
     * Writes every column of a UserInfo with INSERT OR REPLACE; its bind method and its SQL must
     * keep the same column order.
     */
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * Deletes the single row whose userId equals the given entity's userId; no other field of the
     * entity is read.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    /**
     * Overwrites all 32 columns of the row matched by the entity's userId, binding 33 parameters
     * in total.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Reusable statement that empties the table; callers must acquire it and release it
     * afterwards.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * Only builds the adapters and keeps their SQL text; no query runs against the database until
     * a DAO method is called.
     */
    public UserDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<UserInfo>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a write that breaks a uniqueness constraint remove the
                // conflicting row and store the new one instead of failing. The 32 column names
                // here pair, in order, with the 32 placeholders and with bind indexes 1 to 32
                // below.
                return "INSERT OR REPLACE INTO `user`(`userId`,`account`,`address`," +
                        "`annualIncome`,`avatar`,`birthday`,`age`,`city`,`company`," +
                        "`constellation`,`date`,`gender`,`height`,`hometown`,`industry`,`nickname`," +
                        "`phone`,`title`,`university`,`education`,`auth`,`userCode`," +
                        "`video_auth`,`authProgress`,`infoProgress`,`userSign`,`vipType`," +
                        "`vocation`,`weight`,`characterList`,`dateList`,`interestList`) " +
                        "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," +
                        "?,?)";
            }

            // Fills the placeholders with 1-based indexes in the exact column order of the INSERT
            // text, so adding or moving a column means changing both places together.
            @Override
            public void bind(SupportSQLiteStatement statement, UserInfo userInfo) {
                // Android's bindString rejects a null value, so each nullable String field is
                // tested first and stored as SQL NULL when missing.
                if (userInfo.getUserId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, userInfo.getUserId());
                }

                if (userInfo.getAccount() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, userInfo.getAccount());
                }

                if (userInfo.getAddress() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, userInfo.getAddress());
                }

                if (userInfo.getAnnualIncome() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, userInfo.getAnnualIncome());
                }

                if (userInfo.getAvatar() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, userInfo.getAvatar());
                }

                if (userInfo.getBirthday() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, userInfo.getBirthday());
                }

                // Age is a numeric field bound straight through bindLong with no null test; the
                // int is widened to long.
                statement.bindLong(7, userInfo.getAge());

                if (userInfo.getCity() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, userInfo.getCity());
                }

                if (userInfo.getCompany() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, userInfo.getCompany());
                }

                if (userInfo.getConstellation() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, userInfo.getConstellation());
                }


                if (userInfo.getDate() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, userInfo.getDate());
                }

                if (userInfo.getGender() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, userInfo.getGender());
                }

                // Height, like age, goes into its column as an integer.
                statement.bindLong(13, userInfo.getHeight());

                if (userInfo.getHometown() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, userInfo.getHometown());
                }

                if (userInfo.getIndustry() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, userInfo.getIndustry());
                }

                if (userInfo.getNickname() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, userInfo.getNickname());
                }

                if (userInfo.getPhone() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, userInfo.getPhone());
                }

                if (userInfo.getTitle() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, userInfo.getTitle());
                }

                if (userInfo.getUniversity() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, userInfo.getUniversity());
                }

                if (userInfo.getEducation() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, userInfo.getEducation());
                }

                if (userInfo.getAuth() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, userInfo.getAuth());
                }

                if (userInfo.getUserCode() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, userInfo.getUserCode());
                }

                // Positions 23 to 25 are the video_auth, authProgress and infoProgress columns;
                // note video_auth is the only column name with an underscore, unlike its getter.
                statement.bindLong(23, userInfo.getVideoAuth());
                statement.bindLong(24, userInfo.getAuthProgress());
                statement.bindLong(25, userInfo.getInfoProgress());

                if (userInfo.getUserSign() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, userInfo.getUserSign());
                }

                // vipType sits between userSign and vocation, so its index 27 must stay in step
                // with the column list.
                statement.bindLong(27, userInfo.getVipType());

                if (userInfo.getVocation() == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindString(28, userInfo.getVocation());
                }

                // Weight fills position 29, the last scalar column before the three list columns.
                statement.bindLong(29, userInfo.getWeight());

                // The three list fields are stored as JSON text; when the converter yields null
                // for a list, the column is set to NULL instead.
                String string1 = JsonConverters.relatedInfoListToJson(userInfo.getCharacterList());
                if (string1 == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindString(30, string1);
                }

                String string2 = JsonConverters.relatedInfoListToJson(userInfo.getDateList());
                if (string2 == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindString(31, string2);
                }

                // Position 32 is the final placeholder of the INSERT; a bind index above the
                // placeholder count would fail when the statement runs.
                String string3 = JsonConverters.relatedInfoListToJson(userInfo.getInterestList());
                if (string3 == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindString(32, string3);
                }
            }
        };

        // SQL treats `userId = NULL` as never true, so an entity whose userId is null deletes no
        // rows.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<UserInfo>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `user` WHERE `userId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, UserInfo userInfo) {
                // Only parameter 1 exists in this statement, so the userId is the only value
                // bound.
                if (userInfo.getUserId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, userInfo.getUserId());
                }
            }
        };

        // Uses the same 32-column order as the insert adapter and adds one more parameter for the
        // WHERE clause.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<UserInfo>(database) {
            @Override
            public String createQuery() {
                // OR ABORT stops the statement and undoes its change when a constraint is broken,
                // raising an error instead of replacing rows. Parameters 1 to 32 are the new
                // values and parameter 33 picks the row.
                return "UPDATE OR ABORT `user` SET `userId` = ?,`account` = ?,`address` = ?," +
                        "`annualIncome` = ?,`avatar` = ?,`birthday` = ?,`age` = ?,`city` = ?," +
                        "`company` = ?,`constellation` = ?,`date` = ?,`gender` = ?,`height` = ?," +
                        "`hometown` = ?,`industry` = ?,`nickname` = ?,`phone` = ?,`title` = ?," +
                        "`university` = ?,`education` = ?,`auth` = ?,`userCode` = ?," +
                        "`video_auth` = ?,`authProgress` = ?,`infoProgress` = ?,`userSign` = ?," +
                        "`vipType` = ?,`vocation` = ?,`weight` = ?,`characterList` = ?," +
                        "`dateList` = ?,`interestList` = ? WHERE `userId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, UserInfo userInfo) {
                // Indexes 1 to 32 repeat the insert adapter's layout, so both bind methods must
                // change together when a column is added.
                if (userInfo.getUserId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, userInfo.getUserId());
                }

                if (userInfo.getAccount() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, userInfo.getAccount());
                }

                if (userInfo.getAddress() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, userInfo.getAddress());
                }

                if (userInfo.getAnnualIncome() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, userInfo.getAnnualIncome());
                }

                if (userInfo.getAvatar() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, userInfo.getAvatar());
                }

                if (userInfo.getBirthday() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, userInfo.getBirthday());
                }

                statement.bindLong(7, userInfo.getAge());

                if (userInfo.getCity() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, userInfo.getCity());
                }

                if (userInfo.getCompany() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, userInfo.getCompany());
                }

                if (userInfo.getConstellation() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, userInfo.getConstellation());
                }

                if (userInfo.getDate() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, userInfo.getDate());
                }

                if (userInfo.getGender() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, userInfo.getGender());
                }

                statement.bindLong(13, userInfo.getHeight());

                if (userInfo.getHometown() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, userInfo.getHometown());
                }

                if (userInfo.getIndustry() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, userInfo.getIndustry());
                }

                if (userInfo.getNickname() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, userInfo.getNickname());
                }

                if (userInfo.getPhone() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, userInfo.getPhone());
                }

                if (userInfo.getTitle() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, userInfo.getTitle());
                }

                if (userInfo.getUniversity() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, userInfo.getUniversity());
                }

                if (userInfo.getEducation() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, userInfo.getEducation());
                }

                if (userInfo.getAuth() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, userInfo.getAuth());
                }

                if (userInfo.getUserCode() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, userInfo.getUserCode());
                }

                statement.bindLong(23, userInfo.getVideoAuth());
                statement.bindLong(24, userInfo.getAuthProgress());
                statement.bindLong(25, userInfo.getInfoProgress());

                if (userInfo.getUserSign() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, userInfo.getUserSign());
                }

                statement.bindLong(27, userInfo.getVipType());

                if (userInfo.getVocation() == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindString(28, userInfo.getVocation());
                }

                statement.bindLong(29, userInfo.getWeight());

                // Lists are serialized again on every update, so the stored JSON fully replaces
                // whatever text the column held.
                String string1 = JsonConverters.relatedInfoListToJson(userInfo.getCharacterList());
                if (string1 == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindString(30, string1);
                }

                String string2 = JsonConverters.relatedInfoListToJson(userInfo.getDateList());
                if (string2 == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindString(31, string2);
                }

                String string3 = JsonConverters.relatedInfoListToJson(userInfo.getInterestList());
                if (string3 == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindString(32, string3);
                }

                // Parameter 33 is the WHERE key; it is read from the same entity as parameter 1,
                // so the matched row keeps the same userId. A null userId matches no row.
                if (userInfo.getUserId() == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindString(33, userInfo.getUserId());
                }
            }
        };

        // A shared statement is compiled once and handed out through acquire and release, so
        // repeated clears skip re-preparing the SQL.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // With no WHERE clause every row in the table is removed.
                return "DELETE FROM user";
            }
        };
    }

    /**
     * Returns how many rows were deleted, as reported by executeUpdateDelete; for example a table
     * holding 3 users returns 3, and an already empty table returns 0.
     */
    @Override
    public int deleteAll() {
        // The statement is acquired before the transaction begins and released only after it ends,
        // both in the finally block, so it is returned even when the delete throws.
        SupportSQLiteStatement statement = deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            int result = statement.executeUpdateDelete();
            // Marked successful only after the delete returns; if executeUpdateDelete throws, this
            // line is skipped and endTransaction rolls the deletion back.
            this.database.setTransactionSuccessful();
            return result;
        } finally {
            this.database.endTransaction();
            // Hands the statement back so the next deleteAll call can reuse it.
            deleteAllStatement.release(statement);
        }
    }

    /**
     * Returns the row id SQLite reports for the row written by the insert-or-replace adapter,
     * inside its own transaction.
     */
    @Override
    public long insert(UserInfo userInfo) {
        this.database.beginTransaction();
        try {
            long result = insertionAdapter.insertAndReturnId(userInfo);
            // As in deleteAll, the write is committed only when insertAndReturnId returns without
            // throwing.
            this.database.setTransactionSuccessful();
            return result;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns the first row whose userId equals the argument, or null when no row matches.
     */
    @Override
    public UserInfo findByUserId(String mUserId) {
        // The query object comes from a pool sized for one argument and is bound with that one
        // userId; it must be released after use, which the finally block does.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE userId =?", 1);
        // A null argument binds SQL NULL, and since `userId = NULL` is never true the method then
        // returns null.
        if (mUserId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, mUserId);
        }
        // The cursor is opened before the try block, so if query itself throws, there is no cursor
        // to close; the finally block only covers what follows.
        Cursor cursor = this.database.query(statement);
        try {
            // Columns are found by name because the query uses SELECT *, so no column order is
            // assumed; getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a
            // name.
            int userIdColumnIndex = cursor.getColumnIndexOrThrow("userId");
            int accountIndex = cursor.getColumnIndexOrThrow("account");
            int addressIndex = cursor.getColumnIndexOrThrow("address");
            int annualIncomeIndex = cursor.getColumnIndexOrThrow("annualIncome");
            int avatarIndex = cursor.getColumnIndexOrThrow("avatar");
            int birthdayIndex = cursor.getColumnIndexOrThrow("birthday");
            int ageIndex = cursor.getColumnIndexOrThrow("age");
            int cityIndex = cursor.getColumnIndexOrThrow("city");
            int companyIndex = cursor.getColumnIndexOrThrow("company");
            int constellationIndex = cursor.getColumnIndexOrThrow("constellation");
            int dateIndex = cursor.getColumnIndexOrThrow("date");
            int genderIndex = cursor.getColumnIndexOrThrow("gender");
            int heightIndex = cursor.getColumnIndexOrThrow("height");
            int hometownIndex = cursor.getColumnIndexOrThrow("hometown");
            int industryIndex = cursor.getColumnIndexOrThrow("industry");
            int nicknameIndex = cursor.getColumnIndexOrThrow("nickname");
            int phoneIndex = cursor.getColumnIndexOrThrow("phone");
            int titleIndex = cursor.getColumnIndexOrThrow("title");
            int universityIndex = cursor.getColumnIndexOrThrow("university");
            int educationIndex = cursor.getColumnIndexOrThrow("education");
            int authIndex = cursor.getColumnIndexOrThrow("auth");
            int userCodeIndex = cursor.getColumnIndexOrThrow("userCode");
            int videoAuthIndex = cursor.getColumnIndexOrThrow("video_auth");
            int authProgressIndex = cursor.getColumnIndexOrThrow("authProgress");
            int infoProgressIndex = cursor.getColumnIndexOrThrow("infoProgress");
            int userSignIndex = cursor.getColumnIndexOrThrow("userSign");
            int vipTypeIndex = cursor.getColumnIndexOrThrow("vipType");
            int vocationIndex = cursor.getColumnIndexOrThrow("vocation");
            int weightIndex = cursor.getColumnIndexOrThrow("weight");
            int characterListIndex = cursor.getColumnIndexOrThrow("characterList");
            int dateListIndex = cursor.getColumnIndexOrThrow("dateList");
            int interestListIndex = cursor.getColumnIndexOrThrow("interestList");
            // Stays null unless the cursor holds at least one row.
            UserInfo userInfo = null;
            // moveToFirst returns false on an empty result; when several rows match, only the
            // first is read.
            if (cursor.moveToFirst()) {
                userInfo = new UserInfo();
                // getString returns null for a NULL column, so missing text fields come back as
                // null; getInt on a NULL integer column yields 0 on Android's SQLite cursor.
                userInfo.setUserId(cursor.getString(userIdColumnIndex));
                userInfo.setAccount(cursor.getString(accountIndex));
                userInfo.setAddress(cursor.getString(addressIndex));
                userInfo.setAnnualIncome(cursor.getString(annualIncomeIndex));
                userInfo.setAvatar(cursor.getString(avatarIndex));
                userInfo.setBirthday(cursor.getString(birthdayIndex));
                userInfo.setAge(cursor.getInt(ageIndex));
                userInfo.setCity(cursor.getString(cityIndex));
                userInfo.setCompany(cursor.getString(companyIndex));
                userInfo.setConstellation(cursor.getString(constellationIndex));
                userInfo.setDate(cursor.getString(dateIndex));
                userInfo.setGender(cursor.getString(genderIndex));
                userInfo.setHeight(cursor.getInt(heightIndex));
                userInfo.setHometown(cursor.getString(hometownIndex));
                userInfo.setIndustry(cursor.getString(industryIndex));
                userInfo.setNickname(cursor.getString(nicknameIndex));
                userInfo.setPhone(cursor.getString(phoneIndex));
                userInfo.setTitle(cursor.getString(titleIndex));
                userInfo.setUniversity(cursor.getString(universityIndex));
                userInfo.setEducation(cursor.getString(educationIndex));
                userInfo.setAuth(cursor.getString(authIndex));
                userInfo.setUserCode(cursor.getString(userCodeIndex));
                userInfo.setVideoAuth(cursor.getInt(videoAuthIndex));
                userInfo.setAuthProgress(cursor.getInt(authProgressIndex));
                userInfo.setInfoProgress(cursor.getInt(infoProgressIndex));
                userInfo.setUserSign(cursor.getString(userSignIndex));
                userInfo.setVipType(cursor.getInt(vipTypeIndex));
                userInfo.setVocation(cursor.getString(vocationIndex));
                userInfo.setWeight(cursor.getInt(weightIndex));

                // Converts the stored JSON text back into lists, the reverse of the conversion
                // used in the insert and update bind methods.
                userInfo.setCharacterList(JsonConverters.jsonToRelatedInfoList(cursor.getString
                        (characterListIndex)));
                userInfo.setDateList(JsonConverters.jsonToRelatedInfoList(cursor.getString
                        (dateListIndex)));
                userInfo.setInterestList(JsonConverters.jsonToRelatedInfoList(cursor.getString
                        (interestListIndex)));
            }
            // Returns null when no row matched the given userId.
            return userInfo;
        } finally {
            // Runs even if a column lookup or conversion throws: the cursor is closed first, then
            // the query is returned to its pool.
            cursor.close();
            statement.release();
        }
    }
}
