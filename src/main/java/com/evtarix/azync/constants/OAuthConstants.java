/*
 * Holds the two OAuth grant_type values and a token length constant of 30.
 */
package com.evtarix.azync.constants;

public class OAuthConstants {
	
	
	public static final String PASSWORD_GRANT_TYPE = "password";
	
	public static final String AUTHORIZATION_GRANT_TYPE = "authorization_code";
	
	public static final int TOKEN_LENGTH=30;
	
}
