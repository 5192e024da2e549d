/*
 * Unit tests for AzyncLoginModel.validate, which returns a map from field key to error message.
 * The map is empty for a well-formed login and holds one entry for each bad field.
 */
package com.evtarix.azync.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class AzyncLoginModelTest {

    private AzyncLoginModel model(String user, String password, String clientId, String grantType) {
        AzyncLoginModel model = new AzyncLoginModel();
        model.setUsername(user);
        model.setPassword(password);
        model.setClientID(clientId);
        model.setGrantType(grantType);
        return model;
    }

    @Test
    public void acceptsWellFormedLogin() {
        // Passes with a client id of exactly 30 characters and the grant type "password".
        assertTrue(model("a@b.com", "secret", "123456789012345678901234567890", "password").validate().isEmpty());
    }

    @Test
    public void missingFieldsAreReportedBeforeFormat() {
        Map<String, Object> errors = model(null, null, null, null).validate();
        assertEquals("email is required", errors.get("email"));
        // Four null fields give four entries, and the email entry is the "required" message rather
        // than the format one.
        assertEquals(4, errors.size());
    }

    @Test
    public void rejectsBadEmailClientIdGrantAndPassword() {
        // "Password" with a capital letter is rejected, so the grant-type check is case-sensitive.
        // The password test only checks that "ab" has an entry, not its wording.
        Map<String, Object> errors = model("not-an-email", "ab", "short", "Password").validate();
        assertEquals("Invalid Email Address (username)", errors.get("email"));
        assertEquals("client id length must be 30", errors.get("client_id"));
        assertEquals("grant type should be password", errors.get("grant_type"));
        assertTrue(errors.containsKey("password"));
    }
}
