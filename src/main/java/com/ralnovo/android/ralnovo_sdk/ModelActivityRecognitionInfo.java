package com.ralnovo.android.ralnovo_sdk;

import java.util.Date;

/**
 * One detected activity sample. All fields are 0 or null until their setters run.
 */
public class ModelActivityRecognitionInfo {

    /**
     * Activity type or {@code DetectedActivity.UNKNOWN}.
     */
    private int mActivityRecognition;
    /**
     * Probability as a percentage that the recognition is correct in the range [0-100].
     */
    private int mConfidence;
    /**
     * The time that the recorded activity occured
     */
    private Date mTimeOfActivity;

    /**
     * Overriding the default implementation of {@code toString}.
     */
    @Override
    public String toString() {
        // A time that was never set prints as "null", because string concatenation accepts a null
        // Date.
        return "Activity: " + getActivityRecognition() +
               "; Confidence: " + getConfidence() +
               "; Time: " + getTimeOfActivity();
    }


    public int getConfidence() {
        return mConfidence;
    }

    public void setConfidence(int mConfidence) {
        this.mConfidence = mConfidence;
    }

    public int getActivityRecognition() {
        return mActivityRecognition;
    }

    public void setActivityRecognition(int mActivityRecognition) {
        this.mActivityRecognition = mActivityRecognition;
    }

    public Date getTimeOfActivity() {
        return mTimeOfActivity;
    }

    public void setTimeOfActivity(Date timeOfActivity) {
        this.mTimeOfActivity = timeOfActivity;
    }
}
