/*
 * A read-only result row built through the full constructor; count is fixed at construction and is
 * 0 for an account without notifications.
 */
package com.lanmedex.fajr.model;

/**
 * A stored account with the number of its UserNotification rows.
 */
public class UserNotifyCount extends User {
    private int count;

    public UserNotifyCount(Integer id, String fullName, String guid, String gender, String section, boolean isSignIn, int count) {
        super(id, fullName, guid, gender, section, isSignIn);
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
