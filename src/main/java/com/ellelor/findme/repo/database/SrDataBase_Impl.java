/*
 * Implements SrDataBase on Room. On first open it creates the six entity tables plus
 * room_master_table. After a migration it checks that each table on disk matches the expected
 * columns, and it registers the same tables with an invalidation tracker. createOpenHelper wires a
 * RoomOpenHelper delegate into the configured SQLite helper factory, and onOpen stores the opened
 * database and starts the tracker before user callbacks run. The DAO getters share one lock on
 * this instance and build each DAO at most once. clearAllTables empties every table in one
 * transaction and then compacts the file.
 */
package com.ellelor.findme.repo.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.ellelor.findme.repo.database.dao.BasicUserDao;
import com.ellelor.findme.repo.database.dao.BasicUserDaoImpl;
import com.ellelor.findme.repo.database.dao.MatchItemDao;
import com.ellelor.findme.repo.database.dao.MatchItemDaoImpl;
import com.ellelor.findme.repo.database.dao.RecordDao;
import com.ellelor.findme.repo.database.dao.RecordDaoImpl;
import com.ellelor.findme.repo.database.dao.ReminderDao;
import com.ellelor.findme.repo.database.dao.ReminderDaoImpl;
import com.ellelor.findme.repo.database.dao.ReportDao;
import com.ellelor.findme.repo.database.dao.ReportDaoImpl;
import com.ellelor.findme.repo.database.dao.UserDao;
import com.ellelor.findme.repo.database.dao.UserDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class SrDataBase_Impl extends SrDataBase {
  /**
   * The DAO fields are volatile so that a thread taking the unlocked fast path in a getter sees a
   * fully constructed DAO, not a half-initialised one written by another thread.
   */
  private volatile UserDao _userDao;

  private volatile ReminderDao _reminderDao;

  private volatile BasicUserDao _basicUserDao;

  private volatile MatchItemDao _matchItemDao;

  private volatile RecordDao _recordDao;

  private volatile ReportDao _reportDao;

  /**
   * Returns the helper that opens the file. Tables are created, checked and tracked only through
   * the delegate callbacks defined inside it.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to Delegate is the schema version. The first trailing string must equal the
    // value that createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Primary key columns are TEXT NOT NULL, so a row with a null key is rejected. The INTEGER
        // NOT NULL columns must always receive a value on insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`userId` TEXT NOT NULL, `account` TEXT, `address` TEXT, `annualIncome` TEXT, `avatar` TEXT, `birthday` TEXT, `age` INTEGER NOT NULL, `city` TEXT, `company` TEXT, `constellation` TEXT, `date` TEXT, `gender` TEXT, `height` INTEGER NOT NULL, `hometown` TEXT, `industry` TEXT, `nickname` TEXT, `phone` TEXT, `title` TEXT, `university` TEXT, `education` TEXT, `auth` TEXT, `userCode` TEXT, `video_auth` INTEGER NOT NULL, `authProgress` INTEGER NOT NULL, `infoProgress` INTEGER NOT NULL, `userSign` TEXT, `vipType` INTEGER NOT NULL, `vocation` TEXT, `weight` INTEGER NOT NULL, `characterList` TEXT, `dateList` TEXT, `interestList` TEXT, PRIMARY KEY(`userId`))");
        // AUTOINCREMENT makes SQLite hand out ids larger than any used before, so ids of deleted
        // reminders are never reused.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reminder` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `reminderId` INTEGER NOT NULL, `userId` TEXT, `data` TEXT, `unread` INTEGER NOT NULL, `foreground` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `basic_user` (`userId` TEXT NOT NULL, `avatar` TEXT, `vipType` INTEGER NOT NULL, `nickname` TEXT, PRIMARY KEY(`userId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `match_item` (`user_id` TEXT NOT NULL, `nickname` TEXT, `userSign` TEXT, `age` INTEGER NOT NULL, `video_auth` INTEGER NOT NULL, `gender` TEXT, `albumList` TEXT, `companyAbbr` TEXT, `universityAbbr` TEXT, `title` TEXT, `vocation` TEXT, `industry` TEXT, `education` TEXT, `vip_type` INTEGER NOT NULL, `authList` TEXT, `characterList` TEXT, `interestList` TEXT, `dateList` TEXT, `FD_userId` TEXT, `FD_avatar` TEXT, `FD_url` TEXT, PRIMARY KEY(`user_id`))");
        // The table has one row per r_key. Each row carries a text, an int and a boolean slot, and
        // the boolean is stored as INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `record` (`r_key` TEXT NOT NULL, `value` TEXT, `int_value` INTEGER NOT NULL, `boolean_value` INTEGER NOT NULL, PRIMARY KEY(`r_key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `report` (`userId` TEXT NOT NULL, `type` INTEGER NOT NULL, `is_report` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        // room_master_table holds the identity value that is checked against the string passed to
        // the Delegate. Without this table, that comparison has nothing to read.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps room_master_table at a single row with id 42, even if this runs
        // again on an existing file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ed4e175476256d33e255ef03d7122668\")");
      }

      // Drops only the six entity tables, not room_master_table. A table added to createAllTables
      // must be added here too, or it survives the drop.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `reminder`");
        _db.execSQL("DROP TABLE IF EXISTS `basic_user`");
        _db.execSQL("DROP TABLE IF EXISTS `match_item`");
        _db.execSQL("DROP TABLE IF EXISTS `record`");
        _db.execSQL("DROP TABLE IF EXISTS `report`");
      }

      // mCallbacks is null when no callbacks were configured. Otherwise each callback is told in
      // list order that the file was just created.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // The order matters. mDatabase is set first, and the invalidation tracker is initialised on
      // this handle before any user callback can query it.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Compares each table found on disk with the schema the entities expect.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The initial capacity 32 equals the number of user columns put below. In each Column, the
        // flag marks NOT NULL, and the last number is the column's position in the primary key,
        // with 0 meaning not part of the key.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(32);
        // ("TEXT", true, 1) means userId is non-null and is the first and only primary key column.
        _columnsUser.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
        _columnsUser.put("account", new TableInfo.Column("account", "TEXT", false, 0));
        _columnsUser.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsUser.put("annualIncome", new TableInfo.Column("annualIncome", "TEXT", false, 0));
        _columnsUser.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0));
        _columnsUser.put("birthday", new TableInfo.Column("birthday", "TEXT", false, 0));
        _columnsUser.put("age", new TableInfo.Column("age", "INTEGER", true, 0));
        _columnsUser.put("city", new TableInfo.Column("city", "TEXT", false, 0));
        _columnsUser.put("company", new TableInfo.Column("company", "TEXT", false, 0));
        _columnsUser.put("constellation", new TableInfo.Column("constellation", "TEXT", false, 0));
        _columnsUser.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsUser.put("gender", new TableInfo.Column("gender", "TEXT", false, 0));
        _columnsUser.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
        _columnsUser.put("hometown", new TableInfo.Column("hometown", "TEXT", false, 0));
        _columnsUser.put("industry", new TableInfo.Column("industry", "TEXT", false, 0));
        _columnsUser.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsUser.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsUser.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsUser.put("university", new TableInfo.Column("university", "TEXT", false, 0));
        _columnsUser.put("education", new TableInfo.Column("education", "TEXT", false, 0));
        _columnsUser.put("auth", new TableInfo.Column("auth", "TEXT", false, 0));
        _columnsUser.put("userCode", new TableInfo.Column("userCode", "TEXT", false, 0));
        _columnsUser.put("video_auth", new TableInfo.Column("video_auth", "INTEGER", true, 0));
        _columnsUser.put("authProgress", new TableInfo.Column("authProgress", "INTEGER", true, 0));
        _columnsUser.put("infoProgress", new TableInfo.Column("infoProgress", "INTEGER", true, 0));
        _columnsUser.put("userSign", new TableInfo.Column("userSign", "TEXT", false, 0));
        _columnsUser.put("vipType", new TableInfo.Column("vipType", "INTEGER", true, 0));
        _columnsUser.put("vocation", new TableInfo.Column("vocation", "TEXT", false, 0));
        _columnsUser.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0));
        _columnsUser.put("characterList", new TableInfo.Column("characterList", "TEXT", false, 0));
        _columnsUser.put("dateList", new TableInfo.Column("dateList", "TEXT", false, 0));
        _columnsUser.put("interestList", new TableInfo.Column("interestList", "TEXT", false, 0));
        // Empty foreign key and index sets mean the table on disk must have none of either, or the
        // equality check below fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        // TableInfo.read loads the columns, keys and indices that actually exist in the file for
        // the named table.
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        // The checks run table by table and stop at the first mismatch. The exception message
        // prints the expected and found layouts side by side to show which column differs.
        if (! _infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle user(com.ellelor.findme.repo.database.enrty.UserInfo).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // reminder's id is the only primary key column here. Its values come from AUTOINCREMENT,
        // but the column is still declared NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsReminder = new HashMap<String, TableInfo.Column>(6);
        _columnsReminder.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsReminder.put("reminderId", new TableInfo.Column("reminderId", "INTEGER", true, 0));
        _columnsReminder.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsReminder.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsReminder.put("unread", new TableInfo.Column("unread", "INTEGER", true, 0));
        _columnsReminder.put("foreground", new TableInfo.Column("foreground", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReminder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReminder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReminder = new TableInfo("reminder", _columnsReminder, _foreignKeysReminder, _indicesReminder);
        final TableInfo _existingReminder = TableInfo.read(_db, "reminder");
        if (! _infoReminder.equals(_existingReminder)) {
          throw new IllegalStateException("Migration didn't properly handle reminder(com.ellelor.findme.repo.database.enrty.Reminder).\n"
                  + " Expected:\n" + _infoReminder + "\n"
                  + " Found:\n" + _existingReminder);
        }
        final HashMap<String, TableInfo.Column> _columnsBasicUser = new HashMap<String, TableInfo.Column>(4);
        _columnsBasicUser.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
        _columnsBasicUser.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0));
        _columnsBasicUser.put("vipType", new TableInfo.Column("vipType", "INTEGER", true, 0));
        _columnsBasicUser.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBasicUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBasicUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBasicUser = new TableInfo("basic_user", _columnsBasicUser, _foreignKeysBasicUser, _indicesBasicUser);
        final TableInfo _existingBasicUser = TableInfo.read(_db, "basic_user");
        if (! _infoBasicUser.equals(_existingBasicUser)) {
          throw new IllegalStateException("Migration didn't properly handle basic_user(com.ellelor.findme.repo.database.enrty.BasicUser).\n"
                  + " Expected:\n" + _infoBasicUser + "\n"
                  + " Found:\n" + _existingBasicUser);
        }
        // match_item is keyed by user_id rather than userId. The checked column names must match
        // the CREATE statement exactly, underscores included.
        final HashMap<String, TableInfo.Column> _columnsMatchItem = new HashMap<String, TableInfo.Column>(21);
        _columnsMatchItem.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1));
        _columnsMatchItem.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsMatchItem.put("userSign", new TableInfo.Column("userSign", "TEXT", false, 0));
        _columnsMatchItem.put("age", new TableInfo.Column("age", "INTEGER", true, 0));
        _columnsMatchItem.put("video_auth", new TableInfo.Column("video_auth", "INTEGER", true, 0));
        _columnsMatchItem.put("gender", new TableInfo.Column("gender", "TEXT", false, 0));
        _columnsMatchItem.put("albumList", new TableInfo.Column("albumList", "TEXT", false, 0));
        _columnsMatchItem.put("companyAbbr", new TableInfo.Column("companyAbbr", "TEXT", false, 0));
        _columnsMatchItem.put("universityAbbr", new TableInfo.Column("universityAbbr", "TEXT", false, 0));
        _columnsMatchItem.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsMatchItem.put("vocation", new TableInfo.Column("vocation", "TEXT", false, 0));
        _columnsMatchItem.put("industry", new TableInfo.Column("industry", "TEXT", false, 0));
        _columnsMatchItem.put("education", new TableInfo.Column("education", "TEXT", false, 0));
        _columnsMatchItem.put("vip_type", new TableInfo.Column("vip_type", "INTEGER", true, 0));
        _columnsMatchItem.put("authList", new TableInfo.Column("authList", "TEXT", false, 0));
        _columnsMatchItem.put("characterList", new TableInfo.Column("characterList", "TEXT", false, 0));
        _columnsMatchItem.put("interestList", new TableInfo.Column("interestList", "TEXT", false, 0));
        _columnsMatchItem.put("dateList", new TableInfo.Column("dateList", "TEXT", false, 0));
        _columnsMatchItem.put("FD_userId", new TableInfo.Column("FD_userId", "TEXT", false, 0));
        _columnsMatchItem.put("FD_avatar", new TableInfo.Column("FD_avatar", "TEXT", false, 0));
        _columnsMatchItem.put("FD_url", new TableInfo.Column("FD_url", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMatchItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMatchItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMatchItem = new TableInfo("match_item", _columnsMatchItem, _foreignKeysMatchItem, _indicesMatchItem);
        final TableInfo _existingMatchItem = TableInfo.read(_db, "match_item");
        if (! _infoMatchItem.equals(_existingMatchItem)) {
          throw new IllegalStateException("Migration didn't properly handle match_item(com.ellelor.findme.repo.database.enrty.MatchItem).\n"
                  + " Expected:\n" + _infoMatchItem + "\n"
                  + " Found:\n" + _existingMatchItem);
        }
        // record, like report below, follows the same steps: build the expected columns, read the
        // table on disk, and throw if they differ.
        final HashMap<String, TableInfo.Column> _columnsRecord = new HashMap<String, TableInfo.Column>(4);
        _columnsRecord.put("r_key", new TableInfo.Column("r_key", "TEXT", true, 1));
        _columnsRecord.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        _columnsRecord.put("int_value", new TableInfo.Column("int_value", "INTEGER", true, 0));
        _columnsRecord.put("boolean_value", new TableInfo.Column("boolean_value", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecord = new TableInfo("record", _columnsRecord, _foreignKeysRecord, _indicesRecord);
        final TableInfo _existingRecord = TableInfo.read(_db, "record");
        if (! _infoRecord.equals(_existingRecord)) {
          throw new IllegalStateException("Migration didn't properly handle record(com.ellelor.findme.repo.database.enrty.Record).\n"
                  + " Expected:\n" + _infoRecord + "\n"
                  + " Found:\n" + _existingRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsReport = new HashMap<String, TableInfo.Column>(3);
        _columnsReport.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
        _columnsReport.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsReport.put("is_report", new TableInfo.Column("is_report", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReport = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReport = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReport = new TableInfo("report", _columnsReport, _foreignKeysReport, _indicesReport);
        final TableInfo _existingReport = TableInfo.read(_db, "report");
        if (! _infoReport.equals(_existingReport)) {
          throw new IllegalStateException("Migration didn't properly handle report(com.ellelor.findme.repo.database.enrty.Report).\n"
                  + " Expected:\n" + _infoReport + "\n"
                  + " Found:\n" + _existingReport);
        }
      }
    }, "ed4e175476256d33e255ef03d7122668", "2dce3db7e25f9280e399c0731f146b81");
    // The helper is built with the database name from the configuration, and the RoomOpenHelper
    // callback above receives its create, open and migration events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the concrete SQLite helper can be swapped
    // without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Observers are keyed by these table names. A table left out of this list would never report
   * changes to live queries.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "user","reminder","basic_user","match_item","record","report");
  }

  @Override
  public void clearAllTables() {
    // Empties every entity table in one transaction; room_master_table keeps its row.
    super.assertNotMainThread();
    // Deleting goes through the writable handle. The transaction is begun via the RoomDatabase
    // methods so the invalidation tracker is involved.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six DELETE statements run in one transaction. A failure partway leaves every table
      // unchanged, because setTransactionSuccessful is then never reached.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `reminder`");
      _db.execSQL("DELETE FROM `basic_user`");
      _db.execSQL("DELETE FROM `match_item`");
      _db.execSQL("DELETE FROM `record`");
      _db.execSQL("DELETE FROM `report`");
      // Marking success only after the last DELETE means endTransaction commits all six deletes
      // together, or on an exception rolls all of them back.
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even when a DELETE throws. The DELETE statements do not reset the
      // AUTOINCREMENT counter of reminder, so new reminder ids keep growing after a clear.
      super.endTransaction();
      // The checkpoint copies pending write-ahead-log content into the main file. The returned
      // cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller was already in an outer
      // transaction, endTransaction above leaves inTransaction true and the compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: the unlocked read returns quickly once the DAO exists, and the lock is
   * taken only while it may still be null.
   */
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      // The check is repeated under the lock because two threads can both see null above. Only the
      // first to enter creates the DAO.
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDaoImpl(this);
        }
        return _userDao;
      }
    }
  }

  /**
   * Same pattern as userDao: all six getters lock on this instance, so first calls to different
   * getters wait on each other briefly.
   */
  @Override
  public ReminderDao reminderDao() {
    if (_reminderDao != null) {
      return _reminderDao;
    } else {
      synchronized(this) {
        if(_reminderDao == null) {
          _reminderDao = new ReminderDaoImpl(this);
        }
        return _reminderDao;
      }
    }
  }

  @Override
  public BasicUserDao basicUserDao() {
    if (_basicUserDao != null) {
      return _basicUserDao;
    } else {
      synchronized(this) {
        if(_basicUserDao == null) {
          _basicUserDao = new BasicUserDaoImpl(this);
        }
        return _basicUserDao;
      }
    }
  }

  /**
   * The single MatchItemDaoImpl built here is shared by all callers of this database instance.
   */
  @Override
  public MatchItemDao matchItemDao() {
    if (_matchItemDao != null) {
      return _matchItemDao;
    } else {
      synchronized(this) {
        if(_matchItemDao == null) {
          _matchItemDao = new MatchItemDaoImpl(this);
        }
        return _matchItemDao;
      }
    }
  }

  @Override
  public RecordDao recordDao() {
    if (_recordDao != null) {
      return _recordDao;
    } else {
      synchronized(this) {
        if(_recordDao == null) {
          _recordDao = new RecordDaoImpl(this);
        }
        return _recordDao;
      }
    }
  }

  /**
   * The last getter follows the same scheme. Once built, the field never returns to null for the
   * life of this instance.
   */
  @Override
  public ReportDao reportDao() {
    if (_reportDao != null) {
      return _reportDao;
    } else {
      synchronized(this) {
        if(_reportDao == null) {
          _reportDao = new ReportDaoImpl(this);
        }
        return _reportDao;
      }
    }
  }
}
