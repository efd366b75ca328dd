package com.lanmedex.fajr.model;

import java.io.Serializable;

/**
 * A voting question; Title holds its text.
 */
public class Qu implements Serializable {
    private String ID, Title, Date;

    public Qu(){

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
