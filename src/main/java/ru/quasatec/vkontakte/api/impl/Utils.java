package ru.quasatec.vkontakte.api.impl;

import com.google.gson.GsonBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the operations: pattern look-ups in pages and the AJAX answer parser.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Group 1 of the first match, or null when the text is null or holds no match.
     */
    public static String matchPattern(Pattern pattern, String text) {
        if (text == null) {
            return null;
        }

        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    public static boolean isEmptyOrBlankString(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean anyEmptyOrBlankStrings(String... strings) {
        for (String s : strings) {
            if (isEmptyOrBlankString(s)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads an AJAX answer of the form {"payload": [code, [data, extra, ...]]}.
     */
    public static Payload parsePayLoad(String html) {
        return new GsonBuilder()
                .registerTypeAdapter(Payload.class, new PayloadDeserializer())
                .create().fromJson(html, Payload.class);
    }
}
