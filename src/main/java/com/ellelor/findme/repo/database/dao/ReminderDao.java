/*
 * Declares the Room queries on the reminder table: add a reminder, clear unread for one reminder
 * code, count unread rows over a set of codes, and empty the table.
 */
package com.ellelor.findme.repo.database.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.ellelor.findme.repo.database.enrty.Reminder;

@Dao
public interface ReminderDao {
    @Insert
    long insert(Reminder reminder);

    /**
     * Marks every reminder of this code read.
     */
    @Query("UPDATE reminder SET unread = 0 WHERE reminderId = :reminderId")
    int markRead(int reminderId);

    @Query("SELECT COUNT(*) FROM reminder WHERE unread = 1 AND reminderId IN (:reminderIds)")
    int getUnreadCount(int[] reminderIds);

    @Query("DELETE FROM reminder")
    int deleteAll();
}
