/*
 * Holds a user's profile (name, gender, birth date, weight and height) as Gson-mapped fields,
 * together with the authentication needed to send it. Setting the birth date through its setter
 * also fills the serialized birthday string, so the Date field and the JSON field agree only when
 * that setter is used. validate() checks authentication first, then birth date, then name, and
 * returns an error map that is empty when the profile passes.
 */
package com.evtarix.azync.models;

import com.evtarix.azync.utils.AzStringUtils;
import com.evtarix.azync.utils.AzTimestampUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * AzyncUserProfileModel define few parameters required each time user profile is
 * to be sent or received.
 */
@SuppressWarnings("unused")
public class AzyncUserProfileModel {
    // used for request<->response handling
    private String requestTag = getClass().getName();

    // name
    @Expose
    @SerializedName("name")
    private String name;

    // gender
    @Expose
    @SerializedName("gender")
    private char gender;

    // date of birth
    private Date dateOfBirth;
    @Expose
    @SerializedName("birthday")
    private String birthday;

    // weight
    @Expose
    @SerializedName("weight")
    private int weight;

    // height
    @Expose
    @SerializedName("height")
    private int height;

    // authentication
    private AzyncAuthentication authentication;

    //region getters & setters

    public String getRequestTag() {
        return requestTag;
    }

    /**
     * Replaces the default tag, which is the runtime class name of the instance, so a subclass
     * instance reports its own class name until this is called.
     */
    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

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

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        // The normalised date is kept in the field, but the birthday string below is formatted
        // from the argument as passed, in the JVM's default time zone.
        this.dateOfBirth = AzTimestampUtils.getStartDate(dateOfBirth);
        // Only year, month and day come from the date; the quoted time and Z are literal text, so
        // every birthday string ends in T00:00:00Z whatever the time of day.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T00:00:00Z'", Locale.US);
        birthday = dateFormat.format(dateOfBirth);
    }

    protected String getBirthday() {
        return birthday;
    }

    /**
     * Writes only the string; dateOfBirth is left as it was, and validate() checks dateOfBirth,
     * not this field.
     */
    protected void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public AzyncAuthentication getAuthentication() {
        return authentication;
    }

    public void setAuthentication(AzyncAuthentication authentication) {
        this.authentication = authentication;
    }

    //endregion

    private Map<String, Object> validateAuthentication() {
        Map<String, Object> errors = new HashMap<>();
        if (authentication == null) {
            errors.put("authentication", "Authentication is required");
        }
        if (errors.size() == 0 && (authentication.getAccessToken() == null ||
                authentication.getRefreshToken() == null || authentication.getUserId() == null)) {
            errors.put("authentication", "Authentication instance is invalid " +
                    "(unique identifier, access token, refresh token is required)");
        }
        return errors;
    }

    public Map<String, Object> validate() {
        Map<String, Object> errors;

        // Authentication errors come from AzyncAuthentication, and the profile's own checks run
        // only when those are empty, so the map holds one group of errors at a time.
        errors = AzyncAuthentication.isAuthenticationNull(authentication);
        if (errors.size() == 0) {
            errors = authentication.validateAuthentication();
            if (errors.size() == 0) {
                // The check goes through the Date field, so a profile whose date was set only
                // through setBirthday fails here.
                if (getDateOfBirth() == null) {
                    errors.put("birthday", "birthday is required");
                }
                // Name is checked only after the birthday passes, so at most one of the "birthday"
                // and "name" keys is added; weight, height and gender are never checked.
                if (errors.size() == 0 && !AzStringUtils.isValidUserName(getName())) {
                    errors.put("name", "Name allows only alphabets and space");
                }
            }
        }
        return errors;
    }

    @Override
    public String toString() {
        // Leaves out authentication and requestTag.
        return "AzyncUserProfileModel [name=" + name
                + ", gender=" + gender
                + ", dateOfBirth=" + dateOfBirth
                + ", birthday=" + birthday
                + ", weight=" + weight
                + ", height=" + height + "]";
    }
}
