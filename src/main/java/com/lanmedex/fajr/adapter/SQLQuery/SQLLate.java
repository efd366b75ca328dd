/*
 * Builds the Late table's SQL, the same shape as Absence: Title and Date, each quoted by
 * sqlEscapeString.
 */
package com.lanmedex.fajr.adapter.SQLQuery;

import static android.database.DatabaseUtils.sqlEscapeString;

/**
 * The cached late notices. Columns by index: 0 _id, 1 Title, 2 Date.
 */
public class SQLLate {

    public static String onTableCreate() {
        return "CREATE TABLE IF NOT EXISTS Late (_id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT, Date TEXT)";
    }

    public static String onTableInsert(String title, String date) {
        return "INSERT INTO Late (Title, Date) VALUES (" + sqlEscapeString(title) + ", " + sqlEscapeString(date) + ")";
    }

    public static String onTableSelect() {
        // SELECT * yields columns in create order, so index reads depend on that statement.
        return "SELECT * FROM Late";
    }

    public static String onTableDelete() {
        return "DELETE FROM Late";
    }
}
