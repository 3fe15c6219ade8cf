package com.ellelor.findme.repo.database.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.ellelor.findme.repo.database.enrty.UserInfo;

@Dao
public interface UserDao {
    /**
     * A row with the same userId is replaced, so saving the user again overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(UserInfo userInfo);

    @Query("SELECT * FROM user WHERE userId =:userId")
    UserInfo findByUserId(String userId);

    @Query("DELETE FROM user")
    int deleteAll();
}
