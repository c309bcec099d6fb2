package com.dalvifen.jkcz.util;

public class SortUtils {

    /**
     * The text without punctuation and symbols, ASCII or full-width; a null text gives "".
     */
    public static String filterSpecialChars(String str) {
        if (str == null) {
            return "";
        }
        return str.replaceAll("[\\p{Punct}\\p{IsPunctuation}\\p{S}]", "");
    }
}
