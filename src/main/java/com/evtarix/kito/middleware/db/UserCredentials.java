package com.evtarix.kito.middleware.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A user's account on this device: the sign-in email and password and the tokens of the last
 * login. The other tables point to it through their userCredentials_id column.
 */
@DatabaseTable(tableName = "users")
public class UserCredentials implements Serializable {

	@DatabaseField(generatedId = true)
	int id;

	@DatabaseField(canBeNull = false)
	String email;

	@DatabaseField
	String password;

	/**
	 * The server's id of the user, unique through the same index the upgrade creates.
	 */
	@DatabaseField(uniqueIndexName = "userId_idx")
	String userId;

	@DatabaseField
	String accessToken;

	@DatabaseField
	String refreshToken;

	@DatabaseField
	Integer expiresIn;

	/**
	 * A credentials object built in code is a login now: saving it stamps the user as the latest
	 * one, which getUsers lists first. Rows read back keep their stored time.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)
	Date loginTimestamp = new Date();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public Integer getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(Integer expiresIn) {
		this.expiresIn = expiresIn;
	}

	/**
	 * Email and password are required.
	 */
	public boolean validate() {
		return email != null && password != null;
	}

	@Override
	public String toString() {
		return "UserCredentials [id=" + id + ", email=" + email + ", userId=" + userId + ", expiresIn=" + expiresIn
				+ ", loginTimestamp=" + loginTimestamp + "]";
	}
}
