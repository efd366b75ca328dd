/*
 * Builds the Question table's SQL; a question's ID is what SQLAnswer's Questions_ID holds for its
 * answers.
 */
package com.lanmedex.fajr.adapter.SQLQuery;

import static android.database.DatabaseUtils.sqlEscapeString;

/**
 * The cached voting questions. Columns by index: 0 _id, 1 ID, 2 Content, 3 Date.
 */
public class SQLQuestion {

    public static String onTableCreate() {
        return "CREATE TABLE IF NOT EXISTS Question (_id INTEGER PRIMARY KEY AUTOINCREMENT, ID TEXT, Content TEXT, Date TEXT)";
    }

    public static String onTableInsert(String id, String content, String date) {
        // Each value is quoted by sqlEscapeString, so quotes in the content are kept, not parsed
        // as SQL.
        return "INSERT INTO Question (ID, Content, Date) VALUES (" + sqlEscapeString(id) + ", " + sqlEscapeString(content) + ", " + sqlEscapeString(date) + ")";
    }

    public static String onTableSelect() {
        return "SELECT * FROM Question";
    }

    public static String onTableDelete() {
        // Leaves Answer untouched; its rows need SQLAnswer.onTableDelete to clear them.
        return "DELETE FROM Question";
    }
}
