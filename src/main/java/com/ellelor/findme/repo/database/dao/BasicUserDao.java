/*
 * Declares Room access to the basic_user table: read every row, insert a list that replaces any
 * row it conflicts with and returns row ids, and delete all rows or the rows matching one userId
 * and return the count removed.
 */
package com.ellelor.findme.repo.database.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.ellelor.findme.repo.database.enrty.BasicUser;

import java.util.List;

@Dao
public interface BasicUserDao {
    @Query("SELECT * FROM basic_user")
    List<BasicUser> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insert(List<BasicUser> basicUserList);

    @Query("DELETE FROM basic_user")
    int deleteAll();

    @Query("DELETE FROM basic_user WHERE userId = :userId")
    int deleteByUserId(String userId);
}
