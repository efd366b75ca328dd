package com.lanmedex.fajr.adapter;

import android.arch.persistence.room.Dao;

/**
 * The notifications counted per account by UserDao.getAllUserWithNotificationCount.
 */
@Dao
public interface UserNotificationDao {
}
