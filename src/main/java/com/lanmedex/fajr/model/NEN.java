/*
 * A plain Serializable bean whose five string fields start null and are set one by one through
 * setters. Nothing checks or converts them, so the date stays as received, and telling an item
 * without a file apart from img is left to the code that reads it.
 */
package com.lanmedex.fajr.model;

import java.io.Serializable;

/**
 * One item of the news, advice, private message and note lists. img is a file name on the server,
 * or the string "null" for an item without a file.
 */
public class NEN implements Serializable {
    private String id, title, date, img, content;

    public NEN(){

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
