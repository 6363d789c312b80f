/*
 * A mutable pair of a string and an int, set together by the constructor and changeable afterwards
 * through setters.
 */
package com.ralnovo.android.ralnovo_sdk;

class ModelTextInt {

    String mText;
    int mInteger;

    public ModelTextInt(String text, int integer){

        this.mText = text;
        this.mInteger = integer;

    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public int getInteger() {
        return mInteger;
    }

    public void setInteger(int integer) {
        this.mInteger = integer;
    }
}
