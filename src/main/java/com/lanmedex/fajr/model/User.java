package com.lanmedex.fajr.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

/**
 * A student account stored on this device. isSignIn marks the account of the current session.
 */
@Entity(tableName = "User", indices = {@Index(value = {"GUID"}, unique = true)})
public class User {
    // Integer rather than int so a new account can carry null and get its key from SQLite on
    // insert.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "Id")
    private Integer id;
    @ColumnInfo(name = "FullName")
    private String fullName;
    @ColumnInfo(name = "GUID")
    private String guid;
    @ColumnInfo(name = "Gender")
    private String gender;
    @ColumnInfo(name = "Section")
    private String section;
    @ColumnInfo(name = "isSignIn")
    private boolean isSignIn;

    public User(Integer id, String fullName, String guid, String gender, String section, boolean isSignIn) {
        this.id = id;
        this.fullName = fullName;
        this.guid = guid;
        this.gender = gender;
        this.section = section;
        this.isSignIn = isSignIn;
    }

    public Integer getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getGuid() {
        return guid;
    }

    public String getGender() {
        return gender;
    }

    public String getSection() {
        return section;
    }

    public boolean isSignIn() {
        return isSignIn;
    }
}
