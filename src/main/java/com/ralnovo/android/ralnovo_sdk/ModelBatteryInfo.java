/*
 * Holds one battery reading as plain fields filled through setters, with a percentage derived from
 * level and scale; toString lists every field, starting with that percentage.
 */
package com.ralnovo.android.ralnovo_sdk;

class ModelBatteryInfo {

    /**
     * Health
     */
    private int mHealth;
    /**
     * Plugged
     */
    private int mPlugged;
    /**
     * Present
     */
    private boolean mPresent;
    /**
     * Status
     */
    private int mStatus;
    /**
     * Technology
     */
    private String mTechnology;
    /**
     * Temperature
     */
    private int mTemperature;
    /**
     * Voltage
     */
    private int mVoltage;
    /**
     * The current battery level; ranges from 0 to the max scale
     */
    private int mLevel;
    /**
     * The maximum battery level
     */
    private int mScale;

    /**
     * Instantiates a new model battery info.
     */
    public ModelBatteryInfo() {

    }

    /**
     * Overriding the default implementation of {@code toString}.
     */
    @Override
    public String toString() {
        // Calls getBatteryPercentage, so a scale of zero makes toString throw as well.
        return "Percentage: " + getBatteryPercentage() +
               "; Scale: " + getScale() +
               "; Level: " + getLevel() +
               "; Health: " + getHealth() +
               "; Plugged: " + getPlugged() +
               "; Present: " + isPresent() +
               "; Status: " + getStatus() +
               "; Technology: " + getTechnology() +
               "; Temperature: " + getTemperature() +
               "; Voltage: " + getVoltage();
    }

    public int getHealth() {
        return mHealth;
    }

    public void setHealth(int health) {
        this.mHealth = health;
    }

    public int getPlugged() {
        return mPlugged;
    }

    public void setPlugged(int plugged) {
        this.mPlugged = plugged;
    }

    public boolean isPresent() {
        return mPresent;
    }

    public void setPresent(boolean present) {
        this.mPresent = present;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public String getTechnology() {
        return mTechnology;
    }

    public void setTechnology(String technology) {
        this.mTechnology = technology;
    }

    public int getTemperature() {
        return mTemperature;
    }

    public void setTemperature(int temperature) {
        this.mTemperature = temperature;
    }

    public int getVoltage() {
        return mVoltage;
    }

    public void setVoltage(int voltage) {
        this.mVoltage = voltage;
    }

    // level: The current battery level; ranges from 0 to the max scale
    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public int getScale() {
        return mScale;
    }

    public void setScale(int scale) {
        this.mScale = scale;
    }

    /**
     * Integer arithmetic truncates: level 37 with scale 50 gives 3700 / 50 = 74, and level 1 with
     * scale 3 gives 33. Multiplying before dividing keeps precision, and a scale of 0, the default
     * before setScale, throws ArithmeticException.
     */
    public int getBatteryPercentage() {
        return mLevel * 100 / mScale;
    }
}
