/*
 * Implements the Room database behind the User and UserNotification tables. createOpenHelper wraps
 * a RoomOpenHelper delegate and hands it to the configuration's helper factory. The delegate
 * creates the schema on a fresh file, checks it after a migration and turns on foreign keys each
 * time the file opens. The DAO getters each build their implementation once and then share it.
 * clearAllTables empties both tables in one transaction and then compacts the file.
 */
package com.lanmedex.fajr.adapter;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import android.os.Build;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that the double-checked locking in userDao() hands other threads a fully built
   * instance.
   */
  private volatile UserDao _userDao;

  private volatile UserNotificationDao _userNotificationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper calls these hooks when the file is created, upgraded or opened. It compares
    // the identity hash stored in the file with the strings passed after this delegate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Id has no NOT NULL, so an insert may pass null and SQLite assigns the value; every other
        // column is nullable too.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `FullName` TEXT, `GUID` TEXT, `Gender` TEXT, `Section` TEXT, `isSignIn` INTEGER)");
        // The unique index lets GUID act as the parent key of UserNotification's foreign key.
        // SQLite reports a foreign key mismatch when the parent column is neither a primary key
        // nor uniquely indexed.
        _db.execSQL("CREATE UNIQUE INDEX `index_User_GUID` ON `User` (`GUID`)");
        // ON DELETE CASCADE removes a user's notifications along with the user, but only after
        // onOpen has switched foreign keys on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserNotification` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `UserId` TEXT NOT NULL, `NotificationType` INTEGER NOT NULL, FOREIGN KEY(`UserId`) REFERENCES `User`(`GUID`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_UserNotification_UserId` ON `UserNotification` (`UserId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Keeps the identity hash in a single row, which RoomOpenHelper checks on later opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"abdffe4d8decd903b886763bf080fb6e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `User`");
        _db.execSQL("DROP TABLE IF EXISTS `UserNotification`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added through the database builder and is null when none
        // were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // SQLite starts each connection with foreign key enforcement off, so without this line the
        // cascade on UserNotification never fires.
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds.
        // Each column is given as name, type, not-null flag and primary key position, where 0
        // means the column is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(6);
        _columnsUser.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
        _columnsUser.put("FullName", new TableInfo.Column("FullName", "TEXT", false, 0));
        _columnsUser.put("GUID", new TableInfo.Column("GUID", "TEXT", false, 0));
        _columnsUser.put("Gender", new TableInfo.Column("Gender", "TEXT", false, 0));
        _columnsUser.put("Section", new TableInfo.Column("Section", "TEXT", false, 0));
        _columnsUser.put("isSignIn", new TableInfo.Column("isSignIn", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(1);
        _indicesUser.add(new TableInfo.Index("index_User_GUID", true, Arrays.asList("GUID")));
        final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "User");
        // Any difference in columns, keys or indices aborts the open, and the message shows both
        // descriptions.
        if (! _infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle User(com.lanmedex.fajr.model.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsUserNotification = new HashMap<String, TableInfo.Column>(3);
        _columnsUserNotification.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1));
        _columnsUserNotification.put("UserId", new TableInfo.Column("UserId", "TEXT", true, 0));
        _columnsUserNotification.put("NotificationType", new TableInfo.Column("NotificationType", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserNotification = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are table, on-delete action, on-update action, child columns and parent
        // columns, so CASCADE here is the delete rule.
        _foreignKeysUserNotification.add(new TableInfo.ForeignKey("User", "CASCADE", "NO ACTION",Arrays.asList("UserId"), Arrays.asList("GUID")));
        final HashSet<TableInfo.Index> _indicesUserNotification = new HashSet<TableInfo.Index>(1);
        _indicesUserNotification.add(new TableInfo.Index("index_UserNotification_UserId", false, Arrays.asList("UserId")));
        final TableInfo _infoUserNotification = new TableInfo("UserNotification", _columnsUserNotification, _foreignKeysUserNotification, _indicesUserNotification);
        final TableInfo _existingUserNotification = TableInfo.read(_db, "UserNotification");
        if (! _infoUserNotification.equals(_existingUserNotification)) {
          throw new IllegalStateException("Migration didn't properly handle UserNotification(com.lanmedex.fajr.model.UserNotification).\n"
                  + " Expected:\n" + _infoUserNotification + "\n"
                  + " Found:\n" + _existingUserNotification);
        }
      }
    }, "abdffe4d8decd903b886763bf080fb6e", "577e02901b81806e1a3278e90a47fe74");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the table names in the SQL, or observers are not told about writes.
    return new InvalidationTracker(this, "User","UserNotification");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes and the VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // From API 21 foreign key checks can be deferred until commit. Older versions switch
    // enforcement off instead, which SQLite only allows outside a transaction, so it happens
    // before beginTransaction.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Checks wait until commit, when both tables are empty, so the order of the deletes below
        // does not matter.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `User`");
      _db.execSQL("DELETE FROM `UserNotification`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even if a delete throws, so the transaction is always ended and enforcement is
      // restored on older versions.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Checkpoints the write-ahead log and then vacuums to shrink the file. VACUUM cannot run
      // inside a transaction, so it is skipped while a caller still holds one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserNotificationDao userNotificationDao() {
    // The unlocked read serves the usual case. The second check under the lock, which both getters
    // share on this object, stops two threads from each creating an instance.
    if (_userNotificationDao != null) {
      return _userNotificationDao;
    } else {
      synchronized(this) {
        if(_userNotificationDao == null) {
          _userNotificationDao = new UserNotificationDao_Impl(this);
        }
        return _userNotificationDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }
}
