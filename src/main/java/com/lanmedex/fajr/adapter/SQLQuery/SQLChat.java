/*
 * Builds the Chat table's SQL with every value quoted by sqlEscapeString, User included, so it is
 * stored as text like '1' or '0'.
 */
package com.lanmedex.fajr.adapter.SQLQuery;

import static android.database.DatabaseUtils.sqlEscapeString;

/**
 * The cached chat; User is 1 for the student's messages, 0 for the school's.
 * Columns by index: 0 _id, 1 Text, 2 Date, 3 User.
 */
public class SQLChat {

    public static String onTableCreate() {
        return "CREATE TABLE IF NOT EXISTS Chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, Text TEXT, Date TEXT, User TEXT)";
    }

    public static String onTableInsert(String text, String date, String user) {
        return "INSERT INTO Chat (Text, Date, User) VALUES (" + sqlEscapeString(text) + ", " + sqlEscapeString(date) + ", " + sqlEscapeString(user) + ")";
    }

    public static String onTableSelect() {
        return "SELECT * FROM Chat";
    }

    public static String onTableDelete() {
        // DELETE keeps the table, and with AUTOINCREMENT the _id count continues past the cleared
        // rows.
        return "DELETE FROM Chat";
    }
}
