/*
 * Holds one user's profile as an ORMLite row in the user_profile table, read and written through
 * plain getters and setters. The birthday is stored only as a yyyy-MM-dd string. Its Date form
 * sits in a field with no column: setBirthday fills it, and getDateOfBirth rebuilds it from the
 * string. Each profile links to one UserCredentials row through a unique foreign key, and validate
 * checks the two references that identify a profile.
 */
package com.evtarix.kito.middleware.db;

import com.evtarix.azync.utils.AzTimestampUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@DatabaseTable(tableName = "user_profile")
public class UserProfile implements Serializable {
    //**** Database Columns
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(canBeNull = false)
    String name;

    /**
     * Not annotated, so it is never stored or loaded; after a load from the database it stays null
     * until getDateOfBirth parses the birthday string.
     */
    Date dateOfBirth;

    @DatabaseField(canBeNull = false)
    String birthday;

    @DatabaseField(canBeNull = false)
    char gender;

    @DatabaseField(canBeNull = false)
    int height;

    @DatabaseField(canBeNull = false)
    int weight;

    /**
     * The unique index allows at most one profile per credentials row, so inserting a second
     * profile for the same credentials fails on that constraint.
     */
    @DatabaseField(canBeNull = false, foreign = true, index = true, unique = true, columnName = "userCredentials_id")
    UserCredentials userCredential;

    @DatabaseField(canBeNull = false, defaultValue = "true")
    boolean offline;

    @DatabaseField(canBeNull = false)
    String displayHeightUnit;

    @DatabaseField(canBeNull = false)
    String displayWeightUnit;

    /**
     * Stored as text in the pattern shown, down to milliseconds, rather than as a native date or
     * an epoch number.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING,
            format = "yyyy-MM-dd'T'HH:mm:ss.SSS")
    Date createTs;

    public Date getCreateTs() {
        return createTs;
    }

    public void setCreateTs(Date createTs) {
        this.createTs = createTs;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offlineProfileUpdated) {
        this.offline = offlineProfileUpdated;
    }

    public UserCredentials getUserCredential() {
        return userCredential;
    }

    public void setUserCredential(UserCredentials userCredential) {
        this.userCredential = userCredential;
    }

    public int getId() {
        return id;
    }

    public char getGender() {
        return gender;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    protected void setId(int id) {
        this.id = id;
    }

    public void setGender(char gender) {
        this.gender = gender;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Parses the stored birthday string on every call and caches the result in dateOfBirth; if the
     * string does not match yyyy-MM-dd, the stack trace is printed and the previously cached
     * value, possibly null, is returned instead.
     */
    public Date getDateOfBirth() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.US);

            dateOfBirth = dateFormat.parse(birthday);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateOfBirth;
    }

    /**
     * Sets both birthday forms together: the argument goes through AzTimestampUtils.getStartDate,
     * and that result is formatted as yyyy-MM-dd, so no time of day reaches the persisted column.
     */
    public void setBirthday(Date birthday) {
        this.dateOfBirth = AzTimestampUtils.getStartDate(birthday);

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.US);
        this.birthday = dateFormat.format(dateOfBirth);
    }

    public String getDisplayHeightUnit() {
        return displayHeightUnit;
    }

    public void setDisplayHeightUnit(String displayHeightUnit) {
        this.displayHeightUnit = displayHeightUnit;
    }

    public String getDisplayWeightUnit() {
        return displayWeightUnit;
    }

    public void setDisplayWeightUnit(String displayWeightUnit) {
        this.displayWeightUnit = displayWeightUnit;
    }

    /**
     * Returns true when both name and userCredential are set; other columns marked non-null, such
     * as birthday or createTs, are not examined here.
     */
    public boolean validate() {
        if (name == null || userCredential == null) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "UserProfile{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", dateOfBirth=" + dateOfBirth +
                ", birthday='" + birthday + '\'' +
                ", gender=" + gender +
                ", height=" + height +
                ", weight=" + weight +
                ", userCredential=" + userCredential +
                ", offline=" + offline +
                ", displayHeightUnit='" + displayHeightUnit + '\'' +
                ", displayWeightUnit='" + displayWeightUnit + '\'' +
                ", createTs=" + createTs +
                '}';
    }
}
