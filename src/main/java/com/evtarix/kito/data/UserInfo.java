/*
 * A plain Serializable bean with one getter and setter per field and no checks or conversions, so
 * whoever sets a display value must also set the matching calculate value.
 */
package com.evtarix.kito.data;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Profile and account values gathered on the sign-up screens before the account exists.
 * Weight is kept in lb and height in cm (calculate*); display* hold what the user picked, in the picked unit.
 */
public class UserInfo implements Serializable {

    private String name = null;
    private char gender;
    /**
     * Null until set. Nothing here checks that the date is in the past.
     */
    private Calendar birthday = null;
    /**
     * A float, so fractional pounds survive, while height in cm is an int and loses any fraction.
     */
    private float calculateWeight;
    private int calculateHeight;
    /**
     * The picked values are ints, so a picked weight or height is whole units only.
     */
    private int displayWeight;
    private int displayHeight;
    /**
     * A second height part kept apart from displayHeight. Nothing here ties it to
     * displayHeightUnit.
     */
    private int displayHeightInch;
    /**
     * Units are free strings, not an enum, and are null until set.
     */
    private String displayWeightUnit = null;
    private String displayHeightUnit = null;
    private String email = null;
    private String password = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public char getGender() {
        return gender;
    }

    public void setGender(char gender) {
        this.gender = gender;
    }

    public Calendar getBirthday() {
        return birthday;
    }

    public void setBirthday(Calendar birthday) {
        this.birthday = birthday;
    }

    public float getCalculateWeight() {
        return calculateWeight;
    }

    public void setCalculateWeight(float calculateWeight) {
        this.calculateWeight = calculateWeight;
    }

    public int getCalculateHeight() {
        return calculateHeight;
    }

    public void setCalculateHeight(int calculateHeight) {
        this.calculateHeight = calculateHeight;
    }

    public int getDisplayWeight() {
        return displayWeight;
    }

    public void setDisplayWeight(int displayWeight) {
        this.displayWeight = displayWeight;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    public int getDisplayHeightInch() {
        return displayHeightInch;
    }

    public void setDisplayHeightInch(int displayHeightInch) {
        this.displayHeightInch = displayHeightInch;
    }

    public String getDisplayWeightUnit() {
        return displayWeightUnit;
    }

    public void setDisplayWeightUnit(String displayWeightUnit) {
        this.displayWeightUnit = displayWeightUnit;
    }

    public String getDisplayHeightUnit() {
        return displayHeightUnit;
    }

    public void setDisplayHeightUnit(String displayHeightUnit) {
        this.displayHeightUnit = displayHeightUnit;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
