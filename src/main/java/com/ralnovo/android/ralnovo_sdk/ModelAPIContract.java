/*
 * Holds the validity flag and message that response classes extending it fill in; the Boolean flag
 * stays null until set.
 */
package com.ralnovo.android.ralnovo_sdk;

class ModelAPIContract {
    private String mMessage;
    private Boolean mValid;

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public Boolean getValid() {
        return mValid;
    }

    public void setValid(Boolean valid) {
        this.mValid = valid;
    }
}
