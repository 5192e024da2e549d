/*
 * Carries a GCM key and a product name under the JSON keys gcm_key and product_name. validate
 * checks the authentication before it requires both fields.
 */
package com.evtarix.azync.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AzyncPostGCMKeyModel {

	/**
	 * Defaults to the fully qualified class name, here
	 * com.evtarix.azync.models.AzyncPostGCMKeyModel, until setRequestTag overrides it.
	 */
	private String requestTag = this.getClass().getName();

	public String getRequestTag() {
		return this.requestTag;
	}

	public void setRequestTag(String requestTag) {
		this.requestTag = requestTag;
	}

	@SerializedName("gcm_key")
	@Expose
	String gcmKey;

	@SerializedName("product_name")
	@Expose
	String productName;

	public String getGcmKey() {
		return gcmKey;
	}

	public void setGcmKey(String gcmKey) {
		this.gcmKey = gcmKey;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	@Override
	public String toString() {
		String retval = "";
		// The key is named but its value is not printed, while productName shows its value, so the
		// key stays out of logs.
		retval = "AzyncPostGCMKeyModel [gcmKey, productName=" + productName
				+ "]";
		return retval;
	}
	
	private AzyncAuthentication authentication;
	
	public AzyncAuthentication getAuthentication() {
		return authentication;
	}

	public void setAuthentication(AzyncAuthentication authentication) {
		this.authentication = authentication;
	}
	
	public Map<String,Object> validate(){
		Map<String,Object> errors = AzyncAuthentication.isAuthenticationNull(this.authentication);
		if(errors.size()==0){
			errors = this.authentication.validateAuthentication();
			// Field checks run only when the authentication stage returned no entries; with both
			// fields null the map gets gcm_key and product_name together.
			if(errors.size()==0){
				if(getGcmKey() == null) errors.put("gcm_key", "Gcm key is required");
				if(getProductName() == null) errors.put("product_name", "product name is required");
			}
		}
		return errors;
	}
}
