/*
 * Declares the Room database, with two DAO accessors and a Companion holding the single instance.
 * Callers go through AppDatabase.Companion.getAppDatabase(context), which builds the database on
 * the first call.
 */
package com.lanmedex.fajr.adapter;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

/**
 * The Room database of the accounts stored on this device (tables User and UserNotification).
 * AppDatabase_Impl implements it; Room finds that class by name.
 */
public abstract class AppDatabase extends RoomDatabase {

    private static final String DB_NAME = "user.db";

    private static AppDatabase INSTANCE;

    public static final Companion Companion = new Companion();

    public abstract UserDao userDao();

    public abstract UserNotificationDao userNotificationDao();

    public static final class Companion {

        private Companion() {
        }

        /**
         * Builds the database on the first call and hands out the same one afterwards. Main
         * thread queries are allowed: the fragments call the DAOs there.
         */
        public synchronized AppDatabase getAppDatabase(Context context) {
            // Synchronized on the Companion object, so two threads calling at once still build
            // only one instance.
            if (INSTANCE == null) {
                // The application context is passed, so the lasting instance does not keep the
                // calling activity.
                INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DB_NAME)
                        .allowMainThreadQueries()
                        .build();
            }
            return INSTANCE;
        }
    }
}
