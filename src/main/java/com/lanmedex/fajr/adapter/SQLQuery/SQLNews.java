/*
 * Builds the News table's SQL; every value goes through sqlEscapeString, and the caller runs the
 * strings and reads rows by index.
 */
package com.lanmedex.fajr.adapter.SQLQuery;

import static android.database.DatabaseUtils.sqlEscapeString;

/**
 * The cached news. Columns by index: 0 _id, 1 ID, 2 Title, 3 Content, 4 Date, 5 Image.
 */
public class SQLNews {

    public static String onTableCreate() {
        return "CREATE TABLE IF NOT EXISTS News (_id INTEGER PRIMARY KEY AUTOINCREMENT, ID TEXT, Title TEXT, Content TEXT, Date TEXT, Image TEXT)";
    }

    public static String onTableInsert(String id, String title, String date, String content, String image) {
        // The date argument precedes content, opposite to the table's column order; the named
        // columns keep each value in place.
        return "INSERT INTO News (ID, Title, Date, Content, Image) VALUES (" + sqlEscapeString(id) + ", " + sqlEscapeString(title) + ", " + sqlEscapeString(date) + ", " + sqlEscapeString(content) + ", " + sqlEscapeString(image) + ")";
    }

    public static String onTableSelect() {
        return "SELECT * FROM News";
    }

    public static String onTableDelete() {
        return "DELETE FROM News";
    }

    /**
     * The rows whose photo is on file: column 1 (ID) and column 4 (Date) name it date_id.jpg.
     */
    public static String onTableSelectPhoto() {
        // Rows whose Image is SQL NULL fail <> too and are left out.
        return "SELECT * FROM News WHERE Image <> 'null'";
    }
}
