/*
 * Serializable holder for three strings, Name, High_Mark and Mark, set by the three-argument
 * constructor or by setters; the no-argument constructor leaves all three null.
 */
package com.lanmedex.fajr.model;

import java.io.Serializable;

public class Ma implements Serializable {
    /**
     * The marks are kept as text, and no numeric parsing or check is done here.
     */
    private String Name, High_Mark, Mark;

    public Ma(){

    }
    public Ma(String Name, String High_Mark, String Mark){
        setName(Name);
        setHigh_Mark(High_Mark);
        setMark(Mark);
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getHigh_Mark() {
        return High_Mark;
    }

    public void setHigh_Mark(String high_Mark) {
        High_Mark = high_Mark;
    }

    public String getMark() {
        return Mark;
    }

    public void setMark(String mark) {
        Mark = mark;
    }
}
