/*
 * Builds the Answer table's SQL; a question's answers are filtered by Questions_ID, and a chosen
 * answer is marked by its ID.
 */
package com.lanmedex.fajr.adapter.SQLQuery;

import static android.database.DatabaseUtils.sqlEscapeString;

/**
 * The cached answers of the voting questions; Checked is "1" for the answer this student gave.
 * Columns by index: 0 _id, 1 Content, 2 ID, 3 Questions_ID, 4 Checked.
 */
public class SQLAnswer {

    public static String onTableCreate() {
        return "CREATE TABLE IF NOT EXISTS Answer (_id INTEGER PRIMARY KEY AUTOINCREMENT, Content TEXT, ID TEXT, Questions_ID TEXT, Checked TEXT)";
    }

    /**
     * Parameters take questionsId before id, the reverse of the table's columns; swapping them
     * files the answer under the wrong question.
     */
    public static String onTableInsert(String content, String questionsId, String id, String checked) {
        return "INSERT INTO Answer (Content, Questions_ID, ID, Checked) VALUES (" + sqlEscapeString(content) + ", " + sqlEscapeString(questionsId) + ", " + sqlEscapeString(id) + ", " + sqlEscapeString(checked) + ")";
    }

    public static String onTableSelect(String questionId) {
        return "SELECT * FROM Answer WHERE Questions_ID = " + sqlEscapeString(questionId);
    }

    public static String onTableUpdate(String answerId) {
        // Sets Checked on every row with this ID and leaves other answers of the question as they
        // are.
        return "UPDATE Answer SET Checked = '1' WHERE ID = " + sqlEscapeString(answerId);
    }

    public static String onTableDelete() {
        return "DELETE FROM Answer";
    }
}
