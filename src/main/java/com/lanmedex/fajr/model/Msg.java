/*
 * A Serializable chat message with its text, its date as text and its sender flag. The
 * three-argument constructor routes through the setters, while the empty one leaves both strings
 * null and user 0.
 */
package com.lanmedex.fajr.model;

import java.io.Serializable;

public class Msg implements Serializable {
    private String msgText, msgDate;
    /**
     * 1 when the student sent the message, 0 when the school did.
     */
    private int user;

    public Msg(){

    }
    public Msg(String msgText, String msgDate, int user){
        setMsgText(msgText);
        setMsgDate(msgDate);
        setUser(user);
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public String getMsgDate() {
        return msgDate;
    }

    public void setMsgDate(String msgDate) {
        this.msgDate = msgDate;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }
}
