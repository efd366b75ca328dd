/*
 * Builds the Mark table's SQL; unlike the other tables its select keeps a ? placeholder rather
 * than quoting a value in.
 */
package com.lanmedex.fajr.adapter.SQLQuery;

import static android.database.DatabaseUtils.sqlEscapeString;

/**
 * The cached marks; ExamID is the exam (SQLExam ID) a mark belongs to.
 * Columns by index: 0 _id, 1 ExamID, 2 Name, 3 High_Mark, 4 Mark, 5 Type.
 */
public class SQLMark {

    public static String onTableCreate() {
        return "CREATE TABLE IF NOT EXISTS Mark (_id INTEGER PRIMARY KEY AUTOINCREMENT, ExamID TEXT, Name TEXT, High_Mark TEXT, Mark TEXT, Type TEXT)";
    }

    public static String onTableInsert(String examId, String name, String highMark, String mark, String type) {
        return "INSERT INTO Mark (ExamID, Name, High_Mark, Mark, Type) VALUES (" + sqlEscapeString(examId) + ", " + sqlEscapeString(name) + ", " + sqlEscapeString(highMark) + ", " + sqlEscapeString(mark) + ", " + sqlEscapeString(type) + ")";
    }

    public static String onTableDelete() {
        // Clears every exam's marks at once.
        return "DELETE FROM Mark";
    }

    /**
     * The marks of one exam: bind its ID.
     */
    public static String onTableSelect() {
        // Run it with exactly one selection argument, the exam ID, e.g. rawQuery(onTableSelect(),
        // new String[]{examId}); the ID is compared as text.
        return "SELECT * FROM Mark WHERE ExamID = ?";
    }
}
