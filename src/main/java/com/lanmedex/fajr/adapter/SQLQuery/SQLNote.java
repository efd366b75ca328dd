/*
 * Builds the Note table's SQL; unlike news or advice it has no Content column.
 */
package com.lanmedex.fajr.adapter.SQLQuery;

import static android.database.DatabaseUtils.sqlEscapeString;

/**
 * The cached notes. Columns by index: 0 _id, 1 ID, 2 Title, 3 Date, 4 Image.
 */
public class SQLNote {

    public static String onTableCreate() {
        return "CREATE TABLE IF NOT EXISTS Note (_id INTEGER PRIMARY KEY AUTOINCREMENT, ID TEXT, Title TEXT, Date TEXT, Image TEXT)";
    }

    public static String onTableInsert(String id, String title, String date, String image) {
        return "INSERT INTO Note (ID, Title, Date, Image) VALUES (" + sqlEscapeString(id) + ", " + sqlEscapeString(title) + ", " + sqlEscapeString(date) + ", " + sqlEscapeString(image) + ")";
    }

    public static String onTableSelect() {
        return "SELECT * FROM Note";
    }

    public static String onTableDelete() {
        return "DELETE FROM Note";
    }

    /**
     * The rows whose photo is on file: column 1 (ID) and column 4 (Date) name it date_id.jpg.
     */
    public static String onTableSelectPhoto() {
        // The column list moves Date to index 4 and Image to 3, so the photo reader's indexes
        // match the other photo queries; a NULL Image is excluded as well.
        return "SELECT _id, ID, Title, Image, Date FROM Note WHERE Image <> 'null'";
    }
}
