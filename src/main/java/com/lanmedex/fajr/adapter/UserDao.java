/*
 * Room generates these queries against the User table. Calling updateToLogOutAll before
 * updateCurrentUserSession leaves at most one row with isSignIn 1. The account list counts
 * notifications per GUID with a subquery, so an account with none shows 0.
 */
package com.lanmedex.fajr.adapter;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.lanmedex.fajr.model.User;
import com.lanmedex.fajr.model.UserNotifyCount;

import java.util.List;

@Dao
public interface UserDao {

    /**
     * A student who signs in again replaces the stored row with the same GUID.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(User user);

    @Query("UPDATE User SET isSignIn = 0")
    void updateToLogOutAll();

    /**
     * A GUID with no stored row updates nothing, leaving no account signed in after
     * updateToLogOutAll.
     */
    @Query("UPDATE User SET isSignIn = 1 WHERE GUID = :guid")
    void updateCurrentUserSession(String guid);

    /**
     * Emits again whenever User or UserNotification changes.
     */
    @Query("SELECT User.*, (SELECT COUNT(*) FROM UserNotification WHERE UserNotification.UserId = User.GUID) AS count FROM User")
    LiveData<List<UserNotifyCount>> getAllUserWithNotificationCount();
}
