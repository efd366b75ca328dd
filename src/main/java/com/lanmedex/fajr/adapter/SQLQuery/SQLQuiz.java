/*
 * Builds the Quiz table's SQL, with no ID column, so rows can be told apart only by _id.
 */
package com.lanmedex.fajr.adapter.SQLQuery;

import static android.database.DatabaseUtils.sqlEscapeString;

/**
 * The cached quizzes. Columns by index: 0 _id, 1 Title, 2 Date.
 */
public class SQLQuiz {

    public static String onTableCreate() {
        return "CREATE TABLE IF NOT EXISTS Quiz (_id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT, Date TEXT)";
    }

    public static String onTableInsert(String title, String date) {
        return "INSERT INTO Quiz (Title, Date) VALUES (" + sqlEscapeString(title) + ", " + sqlEscapeString(date) + ")";
    }

    public static String onTableSelect() {
        return "SELECT * FROM Quiz";
    }

    public static String onTableDelete() {
        // Removes every row but keeps the table and its AUTOINCREMENT counter.
        return "DELETE FROM Quiz";
    }
}
