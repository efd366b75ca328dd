/*
 * Builds the Exam table's SQL; the ID column is the value SQLMark's ExamID matches when an exam's
 * marks are read.
 */
package com.lanmedex.fajr.adapter.SQLQuery;

import static android.database.DatabaseUtils.sqlEscapeString;

/**
 * The cached exams. Columns by index: 0 _id, 1 ID, 2 Title, 3 Date.
 */
public class SQLExam {

    public static String onTableCreate() {
        // IF NOT EXISTS makes a repeat call a no-op, so column changes here never reach an
        // existing table.
        return "CREATE TABLE IF NOT EXISTS Exam (_id INTEGER PRIMARY KEY AUTOINCREMENT, ID TEXT, Title TEXT, Date TEXT)";
    }

    public static String onTableInsert(String id, String title, String date) {
        return "INSERT INTO Exam (ID, Title, Date) VALUES (" + sqlEscapeString(id) + ", " + sqlEscapeString(title) + ", " + sqlEscapeString(date) + ")";
    }

    public static String onTableSelect() {
        return "SELECT * FROM Exam";
    }

    public static String onTableDelete() {
        return "DELETE FROM Exam";
    }
}
