/*
 * A Serializable bean with a string ID, title and date, built empty and filled through setters; Qu
 * reuses it unchanged for a voting question.
 */
package com.lanmedex.fajr.model;

import java.io.Serializable;

/**
 * One row of the absence, late, quiz, exam and voting lists.
 */
public class ALBTEMV implements Serializable {
    /**
     * All three fields stay null until set, and the date is kept as text, never parsed.
     */
    private String ID, Title, Date;

    public ALBTEMV(){

    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }
}
