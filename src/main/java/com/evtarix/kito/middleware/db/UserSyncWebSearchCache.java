/*
 * Records a point in time linked to a user for syncing data from the web, stored as an ORMLite row
 * in userSyncWebSearchCache.
 */
package com.evtarix.kito.middleware.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Save the caches to sync the data from web.
 */
@DatabaseTable(tableName = "userSyncWebSearchCache")
public class UserSyncWebSearchCache {
    @DatabaseField(generatedId = true)
    int id;

    /**
     * DATE_LONG stores the Date as a millisecond number, so rows compare and sort numerically.
     */
    @DatabaseField(dataType = DataType.DATE_LONG, canBeNull = false)
    Date dateTime;

    /**
     * Indexed but not unique, unlike the profile link, so one user can own many cache rows.
     */
    @DatabaseField(canBeNull = false, foreign = true, index = true,
    columnName = "userCredentials_id")
    UserCredentials userCredentials;

    public int getId() {
        return id;
    }

    protected void setId(int id) {
        this.id = id;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public UserCredentials getUserCredentials() {
        return userCredentials;
    }

    protected void setUserCredentials(UserCredentials userCredentials) {
        this.userCredentials = userCredentials;
    }

    @Override
    public String toString() {
        // Prints only the id of the linked credentials, so the credentials must be set before this
        // is called.
        return "UserWebSearchCache{" +
                "dateTime=" + dateTime +
                ", id=" + id +
                ", user = " + userCredentials.getId() +
                '}';
    }
}
