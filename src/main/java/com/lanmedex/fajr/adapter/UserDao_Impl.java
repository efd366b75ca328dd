/*
 * Reads and writes the User table through Room. Accounts are written with INSERT OR REPLACE. The
 * isSignIn flag is cleared on every row, or set on the row with one GUID. The accounts are read
 * back, each with a count of its UserNotification rows, as LiveData. The constructor builds the
 * three write statements once from the shared RoomDatabase, and each write runs in its own
 * transaction. The read query runs again whenever Room's invalidation tracker reports a change to
 * User or UserNotification, so a session switch or a new notification reaches observers without a
 * manual reload.
 */
package com.lanmedex.fajr.adapter;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.lanmedex.fajr.model.User;
import com.lanmedex.fajr.model.UserNotifyCount;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room implementation of UserDao, in the form Room 1.1.1 generates it.
 */
public class UserDao_Impl implements UserDao {
  /**
   * All statements run on this database, which also owns the transactions and the invalidation
   * tracker that the LiveData query listens to.
   */
  private final RoomDatabase __db;

  /**
   * Because GUID has a unique index, inserting a User whose GUID is already stored replaces that
   * row instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUser;

  /**
   * Shared statements are acquired and released on each call, so two callers at once are not
   * handed the same bound statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateToLogOutAll;

  /**
   * The GUID is bound per call, and only matching rows get isSignIn = 1; the unique index on GUID
   * allows at most one such row.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateCurrentUserSession;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `User`(`Id`,`FullName`,`GUID`,`Gender`,`Section`,`isSignIn`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        bindString(stmt, 2, value.getFullName());
        bindString(stmt, 3, value.getGuid());
        bindString(stmt, 4, value.getGender());
        bindString(stmt, 5, value.getSection());
        // SQLite has no boolean type, so the flag is stored as 1 or 0, and the query reads it back
        // with != 0.
        stmt.bindLong(6, value.isSignIn() ? 1 : 0);
      }
    };
    this.__preparedStmtOfUpdateToLogOutAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE User SET isSignIn = 0";
      }
    };
    this.__preparedStmtOfUpdateCurrentUserSession = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE User SET isSignIn = 1 WHERE GUID = ?";
      }
    };
  }

  /**
   * Android's bindString rejects null, so null goes through bindNull; this covers the nullable
   * text columns and the GUID argument.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(User user) {
    // setTransactionSuccessful must run before endTransaction or the insert is rolled back; an
    // exception from insert skips it and so undoes the write.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateToLogOutAll() {
    // The statement is acquired before the transaction and released in finally, so it returns to
    // the shared slot even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateToLogOutAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateToLogOutAll.release(_stmt);
    }
  }

  @Override
  public void updateCurrentUserSession(String guid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCurrentUserSession.acquire();
    __db.beginTransaction();
    try {
      // A null guid binds NULL, and GUID = NULL matches no row, so nothing is marked.
      bindString(_stmt, 1, guid);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCurrentUserSession.release(_stmt);
    }
  }

  @Override
  public LiveData<List<UserNotifyCount>> getAllUserWithNotificationCount() {
    // The correlated subquery counts, per User, the UserNotification rows whose UserId equals that
    // user's GUID. A user with none gets 0, so every stored account appears once; one with two
    // notifications gets count 2.
    final String _sql = "SELECT User.*, (SELECT COUNT(*) FROM UserNotification WHERE UserNotification.UserId = User.GUID) AS count FROM User";
    // There are no arguments to bind, hence 0. The pooled query is released only in finalize
    // because every recomputation reuses it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<UserNotifyCount>>() {
      // Created on the first compute and registered weakly, so the tracker does not keep this
      // LiveData alive; the field keeps the observer reachable as long as the LiveData is.
      private Observer _observer;

      @Override
      protected List<UserNotifyCount> compute() {
        // Runs again on the IO executor each time one of the two tables is invalidated.
        if (_observer == null) {
          _observer = new Observer("User","UserNotification") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate() schedules compute again, which re-runs the query and posts a fresh
              // list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The cursor is closed in finally even when a column lookup throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
          final int _cursorIndexOfFullName = _cursor.getColumnIndexOrThrow("FullName");
          final int _cursorIndexOfGuid = _cursor.getColumnIndexOrThrow("GUID");
          final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("Gender");
          final int _cursorIndexOfSection = _cursor.getColumnIndexOrThrow("Section");
          final int _cursorIndexOfIsSignIn = _cursor.getColumnIndexOrThrow("isSignIn");
          // count is the alias of the subquery; getColumnIndexOrThrow fails at once if the SELECT
          // and these names stop matching.
          final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
          // The list is sized from the row count; an empty table gives an empty list, never null.
          final List<UserNotifyCount> _result = new ArrayList<UserNotifyCount>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // Id is nullable in User, so a NULL column maps to null rather than to getInt's 0.
            final Integer _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getInt(_cursorIndexOfId);
            _result.add(new UserNotifyCount(_tmpId,
                _cursor.getString(_cursorIndexOfFullName),
                _cursor.getString(_cursorIndexOfGuid),
                _cursor.getString(_cursorIndexOfGender),
                _cursor.getString(_cursorIndexOfSection),
                _cursor.getInt(_cursorIndexOfIsSignIn) != 0,
                _cursor.getInt(_cursorIndexOfCount)));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled RoomSQLiteQuery is handed back only when this object is collected, since
        // compute uses _statement on every invalidation.
        _statement.release();
      }
    }.getLiveData();
  }
}
