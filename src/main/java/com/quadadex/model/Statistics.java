/*
 * Plain holder of a title string and a value string, both null until their setters are called.
 */
package com.quadadex.model;

/**
 * One titled value of the statistics screen.
 */
public class Statistics {

    private String mTitle;
    private String mValue;

    public Statistics() {
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
