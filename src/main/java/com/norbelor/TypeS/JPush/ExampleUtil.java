package com.norbelor.TypeS.JPush;

/**
 * Small helpers for the push screens.
 */
public class ExampleUtil {

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isEmpty(String s) {
        // Null is checked first, so trim never runs on a null string.
        return s == null || s.trim().length() == 0;
    }
}
