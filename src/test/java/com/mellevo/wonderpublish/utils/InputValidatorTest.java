/*
 * Checks the static InputValidator rules for the login ID (an email or a ten-digit mobile number),
 * the password length, spaces, and the ten-digit access code, using values at and just past each
 * edge.
 */
package com.mellevo.wonderpublish.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the login, sign-up and password screens check their input against.
 */
public class InputValidatorTest {

    @Test
    public void loginIdIsAnEmailOrATenDigitMobileNumber() {
        assertTrue(InputValidator.isValidEmail("reader@mail.example"));
        // An address with nothing after the @ fails, as do empty and null input.
        assertFalse(InputValidator.isValidEmail("reader@"));
        assertFalse(InputValidator.isValidEmail(""));
        assertFalse(InputValidator.isValidEmail(null));

        assertTrue(InputValidator.isValidMobileNumber("9876543210"));
        // Nine digits and eleven digits both fail, so the length must be exactly ten.
        assertFalse(InputValidator.isValidMobileNumber("987654321"));
        assertFalse(InputValidator.isValidMobileNumber("98765432101"));
        // A letter among ten characters fails, so every character must be a digit.
        assertFalse(InputValidator.isValidMobileNumber("98765x3210"));
    }

    @Test
    public void passwordHasSixToTwentyCharactersAndNoSpace() {
        // The inclusive bounds are 6 and 20: 5 characters fail, 6 and 20 pass, 21 fail.
        assertFalse(InputValidator.isValidPassword("abcde"));
        assertTrue(InputValidator.isValidPassword("abcdef"));
        assertTrue(InputValidator.isValidPassword("abcdefghijklmnopqrst"));
        assertFalse(InputValidator.isValidPassword("abcdefghijklmnopqrstu"));
        // Null gives false rather than an exception.
        assertFalse(InputValidator.isValidPassword(null));

        assertTrue(InputValidator.containsSpace("abc def"));
        assertFalse(InputValidator.containsSpace("abcdef"));
    }

    @Test
    public void accessCodeIsTenDigits() {
        assertTrue(InputValidator.isValidAccessCode("0123456789"));
        assertFalse(InputValidator.isValidAccessCode("012345678"));
        // The access code also needs exactly ten characters, all of them digits.
        assertFalse(InputValidator.isValidAccessCode("01234567ab"));
    }
}
