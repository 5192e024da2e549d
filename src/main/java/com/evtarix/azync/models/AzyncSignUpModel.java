/*
 * Collects the sign-up details (name, weight, height, gender, birthday, email, password and
 * free-form meta) under the JSON keys Gson uses. The birthday sent is the ISO 8601 text that
 * setDateOfBirth stores alongside the Date. validate checks the required fields first and checks
 * formats only when all of them are present.
 */
package com.evtarix.azync.models;

import com.evtarix.azync.utils.AzStringUtils;
import com.evtarix.azync.utils.AzTimestampUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AzyncSignUpModel {

	private String requestTag = this.getClass().getName();

	public String getMetaData() {
		return metaData;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}

	public String getRequestTag() {
		return this.requestTag;
	}

	public void setRequestTag(String requestTag) {
		this.requestTag = requestTag;
	}

	@SerializedName("name")
	@Expose
	private String name;
	
	@SerializedName("weight")
	@Expose
	private int weight;
	
	@SerializedName("height")
	@Expose
	private int height;
	
	@SerializedName("gender")
	@Expose
	private char gender;
	
	@SerializedName("meta")
	@Expose
	private String metaData;
	
	/**
	 * Has no setter of its own; setDateOfBirth fills it from the Date, so the two stay in step
	 * when set that way.
	 */
	@SerializedName("birthday")
	@Expose
	private String birthday;

	@SerializedName("email")
	@Expose
	private String email;

	@SerializedName("password")
	@Expose
	private String password;


	/**
	 * Not exposed to Gson. validate tests this Date, not the birthday text, so a birthday read
	 * from JSON alone still fails the birthday check.
	 */
	private Date dateOfBirth;

	public String getName() {
		return name;
	}
	public int getWeight() {
		return weight;
	}

	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(Date dateOfBirth) {
		// Writes the serialized birthday text from the same Date, so both fields describe the same
		// day.
		this.dateOfBirth = dateOfBirth;
		this.birthday = AzTimestampUtils.getISO8601StringForDate(dateOfBirth);
	}

	public String getBirthday() {
		return birthday;
	}

	public int getHeight() {
		return height;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public void setName(String name) {
		this.name = name;
	}

	public char getGender(){
		return gender;
	}
	
	public void setGender(char gender){
		this.gender=gender;
	}
	
	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Map<String,Object> validate(){
		Map<String,Object> errors = new HashMap<String,Object>();
		if(getEmail()==null) errors.put("email", "email is required");
		if(getPassword()==null) errors.put("password", "password is required");
		if(getDateOfBirth()==null) errors.put("birthday", "birthday is required");
		// Format checks run only when email, password and birth date are all present, so a missing
		// email yields "required" and never "Invalid".
		if(errors.size()==0){
			if(!AzStringUtils.isValidEmailAddress(getEmail())) errors.put("email", "Invalid Email Address");
			else if(getEmail().length()>256) errors.put("email", "Email is too longer (max-length:256)");
			if(!AzStringUtils.isValidUserName(getName())) errors.put("name", "Name allows only alphabets and space");
			if(!AzStringUtils.isValidPasswordPattern(getPassword())) errors.put("password", "Invalid Password. Minimum 4 characters required");
		}
		return errors;
	}

	@Override
	public String toString() {
		String retval = "";
		// Leaves out the password and the meta text.
		retval = "SignUpModel [name=" + name + ", gender="+gender+", birthday="
				+ birthday + ", weight=" + weight + ", height=" + height
				+ ", email=" + email + "]";
		return retval;
	}
}
