/*
 * Serializable holder for three string fields and a Boolean flag, with plain getters and setters;
 * the no-argument constructor leaves every field null.
 */
package com.lanmedex.fajr.model;

import java.io.Serializable;

public class An implements Serializable {
    private String ID,Content,Questions_ID;

    public Boolean getChecked() {
        return isChecked;
    }

    public void setChecked(Boolean checked) {
        isChecked = checked;
    }

    /**
     * Boxed Boolean, so it starts null and getChecked can return null rather than false.
     */
    private Boolean isChecked;

    public An(){

    }
    /**
     * Sets the string fields through their setters but assigns the flag directly.
     */
    public An(String ID, String Content, String Questions_ID,Boolean isChecked){
        setID(ID);
        setContent(Content);
        setQuestions_ID(Questions_ID);
        this.isChecked = isChecked;

    }


    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getQuestions_ID() {
        return Questions_ID;
    }

    public void setQuestions_ID(String questions_ID) {
        Questions_ID = questions_ID;
    }
}
