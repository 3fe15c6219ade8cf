package com.ellelor.findme.repo.database.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.ellelor.findme.repo.database.enrty.Report;

import java.util.List;

@Dao
public interface ReportDao {
    /**
     * One row per userId: a second report of the same user replaces the first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Report report);

    @Delete
    int delete(List<Report> reports);

    @Query("SELECT * FROM report WHERE type = :type")
    List<Report> findByType(int type);

    @Query("DELETE FROM report")
    int deleteAll();
}
