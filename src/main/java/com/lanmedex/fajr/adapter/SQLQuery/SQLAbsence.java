/*
 * Builds the SQL strings for the Absence table; the caller runs them. Values pass through
 * sqlEscapeString, which quotes them and doubles inner quotes, so it's becomes 'it''s'.
 */
package com.lanmedex.fajr.adapter.SQLQuery;

import static android.database.DatabaseUtils.sqlEscapeString;

/**
 * The cached absence notices. Columns by index: 0 _id, 1 Title, 2 Date.
 */
public class SQLAbsence {

    public static String onTableCreate() {
        return "CREATE TABLE IF NOT EXISTS Absence (_id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT, Date TEXT)";
    }

    public static String onTableInsert(String title, String date) {
        return "INSERT INTO Absence (Title, Date) VALUES (" + sqlEscapeString(title) + ", " + sqlEscapeString(date) + ")";
    }

    public static String onTableSelect() {
        return "SELECT * FROM Absence";
    }

    public static String onTableDelete() {
        return "DELETE FROM Absence";
    }
}
