/*
 * Checks the account inputs: isEmail matches the whole address against one pattern and isValidPsw
 * checks only the length, 6 to 16 characters inclusive; both return false for null.
 */
package com.smile.android.wristbanddemo.utility;

import java.util.regex.Pattern;

/**
 * Checks of the account inputs.
 */
public class InputStringCheckUtils {
    /** Password length, as the psw_length_not_right message says. */
    private static final int PSW_MIN_LENGTH = 6;
    private static final int PSW_MAX_LENGTH = 16;

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isValidPsw(String psw) {
        return psw != null && psw.length() >= PSW_MIN_LENGTH && psw.length() <= PSW_MAX_LENGTH;
    }
}
