/*
 * Declares the Room database that holds six entity tables and hands out one data access object per
 * table through abstract getters. SrDataBase_Impl supplies the table definitions and the getter
 * bodies. Callers get a DAO from a database instance and run every query through it.
 */
package com.ellelor.findme.repo.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;

import com.ellelor.findme.repo.database.converter.Placeholder;
import com.ellelor.findme.repo.database.converter.JsonConverters;
import com.ellelor.findme.repo.database.dao.BasicUserDao;
import com.ellelor.findme.repo.database.dao.MatchItemDao;
import com.ellelor.findme.repo.database.dao.RecordDao;
import com.ellelor.findme.repo.database.dao.ReminderDao;
import com.ellelor.findme.repo.database.dao.ReportDao;
import com.ellelor.findme.repo.database.dao.UserDao;
import com.ellelor.findme.repo.database.enrty.BasicUser;
import com.ellelor.findme.repo.database.enrty.MatchItem;
import com.ellelor.findme.repo.database.enrty.Record;
import com.ellelor.findme.repo.database.enrty.Reminder;
import com.ellelor.findme.repo.database.enrty.Report;
import com.ellelor.findme.repo.database.enrty.UserInfo;

@Database(entities = {
    UserInfo.class,
    Reminder.class,
    BasicUser.class,
    MatchItem.class,
    Record.class,
    Report.class
}, version = 1, exportSchema = false)
@TypeConverters({Placeholder.class, JsonConverters.class})
public abstract class SrDataBase extends RoomDatabase {

    // Each getter is implemented in SrDataBase_Impl, which builds the DAO on first call and
    // returns that same instance on every later call.
    public abstract UserDao userDao();

    public abstract ReminderDao reminderDao();

    public abstract BasicUserDao basicUserDao();

    public abstract MatchItemDao matchItemDao();

    public abstract RecordDao recordDao();

    public abstract ReportDao reportDao();

}
