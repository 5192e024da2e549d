/*
 * Maps the numeric access-token error codes 601 to 603 onto enum constants. fromValue scans
 * values() in declaration order and returns the first match, or null for an unknown code; for
 * example, 602 gives ACCESS_TOKEN_EXPIRED and 600 gives null.
 */
package com.evtarix.kito.constants;

public enum AzOAuthErrorCodes
{
    ACCESS_TOKEN_INVALID(601),
    ACCESS_TOKEN_EXPIRED(602),
    ACCESS_TOKEN_INVALIDATED(603);

    int errorCode;

    /**
     * @param errorCode code
     */
    AzOAuthErrorCodes(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public Integer getErrorCode()
    {
        return errorCode;
    }

    public static AzOAuthErrorCodes fromValue(int errorCode)
    {
        AzOAuthErrorCodes response_code = null;
        for (AzOAuthErrorCodes responseCode : AzOAuthErrorCodes.values())
        {
            if (responseCode.errorCode == errorCode)
            {
                response_code = responseCode;
                break;
            }
        }
        return response_code;
    }
}
