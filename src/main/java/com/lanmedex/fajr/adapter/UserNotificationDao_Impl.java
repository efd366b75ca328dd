/*
 * Keeps the database for UserNotificationDao, which declares no queries, so the class holds only
 * that reference.
 */
package com.lanmedex.fajr.adapter;

import android.arch.persistence.room.RoomDatabase;

/**
 * Room implementation of UserNotificationDao.
 */
public class UserNotificationDao_Impl implements UserNotificationDao {
  private final RoomDatabase __db;

  public UserNotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }
}
