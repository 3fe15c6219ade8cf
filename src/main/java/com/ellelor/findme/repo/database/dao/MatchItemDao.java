/*
 * Declares Room access to the match_item table: fetch all rows, insert a list that replaces
 * conflicting rows and returns their row ids, and delete every row or the rows whose user_id
 * equals the given id, returning the count removed.
 */
package com.ellelor.findme.repo.database.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.ellelor.findme.repo.database.enrty.MatchItem;

import java.util.List;

@Dao
public interface MatchItemDao {
    @Query("SELECT * FROM match_item")
    List<MatchItem> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insert(List<MatchItem> matchItemList);

    @Query("DELETE FROM match_item")
    int deleteAll();

    @Query("DELETE FROM match_item WHERE user_id =:userId")
    int deleteByUserId(String userId);
}
