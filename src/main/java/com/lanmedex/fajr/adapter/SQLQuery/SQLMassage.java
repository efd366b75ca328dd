/*
 * Builds the Massage table's SQL, quoting every value with sqlEscapeString; the caller executes
 * each string and reads rows by column index.
 */
package com.lanmedex.fajr.adapter.SQLQuery;

import static android.database.DatabaseUtils.sqlEscapeString;

/**
 * The cached private messages.
 * Columns by index: 0 _id, 1 ID, 2 Title, 3 Content, 4 Date, 5 Image.
 */
public class SQLMassage {

    public static String onTableCreate() {
        return "CREATE TABLE IF NOT EXISTS Massage (_id INTEGER PRIMARY KEY AUTOINCREMENT, ID TEXT, Title TEXT, Content TEXT, Date TEXT, Image TEXT)";
    }

    public static String onTableInsert(String id, String title, String date, String content, String image) {
        // Arguments go id, title, date, content, image, while the table holds Content before Date;
        // the named column list keeps them apart.
        return "INSERT INTO Massage (ID, Title, Date, Content, Image) VALUES (" + sqlEscapeString(id) + ", " + sqlEscapeString(title) + ", " + sqlEscapeString(date) + ", " + sqlEscapeString(content) + ", " + sqlEscapeString(image) + ")";
    }

    public static String onTableSelect() {
        return "SELECT * FROM Massage";
    }

    public static String onTableDelete() {
        return "DELETE FROM Massage";
    }

    /**
     * The rows whose photo is on file: column 1 (ID) and column 4 (Date) name it date_id.jpg.
     */
    public static String onTableSelectPhoto() {
        // A NULL Image fails <> as well, so only non-null text other than 'null' qualifies.
        return "SELECT * FROM Massage WHERE Image <> 'null'";
    }
}
