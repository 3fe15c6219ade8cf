/*
 * Declares Room access to the record table: insert or replace one Record, read its boolean_value
 * or int_value column for a given r_key, and delete every row, returning the count.
 */
package com.ellelor.findme.repo.database.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.ellelor.findme.repo.database.enrty.Record;

@Dao
public interface RecordDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Record record);

    @Query("SELECT record.boolean_value FROM record WHERE `r_key` =:key")
    boolean getBooleanValue(String key);

    @Query("SELECT record.int_value FROM record WHERE `r_key` =:key")
    int getIntValue(String key);

    @Query("DELETE FROM record")
    int deleteAll();
}
