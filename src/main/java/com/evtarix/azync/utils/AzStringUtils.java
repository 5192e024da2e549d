/*
 * Static helpers that turn a Retrofit TypedInput body into a String and check e-mail, user-name
 * and password text against fixed patterns; none of them keeps state between calls.
 */
package com.evtarix.azync.utils;

import android.util.Patterns;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.mime.TypedInput;

/**
 * String helper utilities
 */

public class AzStringUtils {

    public static String getStringFromInputStream(TypedInput typedInput) {
        String myString = null;
        try {
            InputStream inputStream = typedInput.in();
            // A length of zero or less skips reading, so the result is null rather than an empty
            // string. Null also comes back when reading throws IOException.
            if (typedInput.length() > 0) {
                byte[] bytes = new byte[(int) typedInput.length()];
                int offset = 0;
                int count;
                // read may return fewer bytes than requested, so the loop continues until the
                // buffer is full or the stream ends. offset then counts the bytes actually read,
                // and a shorter stream yields a shorter string.
                while (offset < bytes.length
                        && (count = inputStream.read(bytes, offset, bytes.length - offset)) != -1) {
                    offset += count;
                }
                // Bytes are decoded with the platform default charset.
                myString = new String(bytes, 0, offset);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return myString;
    }

    /**
     * Check the valid email address
     *
     * @param target is a email string
     *
     * @return  boolean value whether given string is a valid email or not
     *          ( true if it's a valid email, otherwise false )
     */
    public static boolean isValidEmailAddress(String target) {
        if (target == null) {
            return false;
        } else {
            // Leading and trailing whitespace is trimmed before matching against Android's
            // EMAIL_ADDRESS pattern.
            return Patterns.EMAIL_ADDRESS.matcher(target.trim()).matches();
        }
    }

    public static boolean isValidUserName(String strUserName) {
        CharSequence inputStr = strUserName.trim();
        // One or more runs of letters, each separated by exactly one whitespace character: "ab cd"
        // matches, while "ab  cd" and "ab1" do not. The argument must be non-null, because trim is
        // called on it directly.
        String expression = "^([a-zA-Z]+\\s)*[a-zA-Z]+$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidPasswordPattern(String strPassword) {
        CharSequence inputStr = strPassword;
        // Any 4 to 20 characters other than line terminators, counted without trimming: "abc"
        // fails, "abcd" passes and 21 characters fail. The argument must be non-null.
        String expression = "^.{4,20}$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }
}
