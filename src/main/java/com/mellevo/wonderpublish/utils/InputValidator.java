package com.mellevo.wonderpublish.utils;

import android.util.Patterns;

/**
 * The input rules of the login, sign-up, profile and password screens.
 */
public class InputValidator {
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 20;

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isValidEmail(String email) {
        return !isNullOrEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A mobile number is exactly 10 digits.
     */
    public static boolean isValidMobileNumber(String mobile) {
        return mobile != null && mobile.matches("\\d{10}");
    }

    /**
     * A password has 6 to 20 characters.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= PASSWORD_MIN_LENGTH
                && password.length() <= PASSWORD_MAX_LENGTH;
    }

    public static boolean containsSpace(String value) {
        return value != null && value.contains(" ");
    }

    /**
     * An access code is exactly 10 digits.
     */
    public static boolean isValidAccessCode(String code) {
        return code != null && code.matches("\\d{10}");
    }
}
