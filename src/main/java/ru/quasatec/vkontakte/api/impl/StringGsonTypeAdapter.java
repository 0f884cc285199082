/*
 * Gson adapter for every String field: it reads JSON strings, numbers and booleans as text,
 * unescapes HTML character references in them, and writes strings back unchanged. One stateless
 * shared instance is registered on a GsonBuilder. read peeks at the token to pick a branch, and
 * unescape makes one regex pass over the text.
 */
package ru.quasatec.vkontakte.api.impl;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the site's strings: texts come HTML-escaped (&amp;amp;, &amp;#39;, ...) because the site also
 * puts them into pages, so they are unescaped here; numbers and booleans are read as their text.
 */
public final class StringGsonTypeAdapter extends TypeAdapter<String> {

    private static final Pattern ENTITY_PATTERN = Pattern.compile("&(#[xX][0-9a-fA-F]+|#\\d+|amp|lt|gt|quot|apos);");
    private static final StringGsonTypeAdapter INSTANCE = new StringGsonTypeAdapter();

    private StringGsonTypeAdapter() {
    }

    public static StringGsonTypeAdapter instance() {
        return INSTANCE;
    }

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        out.value(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        JsonToken token = in.peek();

        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        if (token == JsonToken.BOOLEAN) {
            return String.valueOf(in.nextBoolean());
        }

        // nextString also takes a number token as its text, so 12.50 stays "12.50"; an object or
        // array token makes it throw.
        return unescape(in.nextString());
    }

    private static String unescape(String s) {
        // With no ampersand in the text, the same instance comes back untouched.
        if (s.indexOf('&') < 0) {
            return s;
        }

        Matcher matcher = ENTITY_PATTERN.matcher(s);
        StringBuffer b = new StringBuffer();

        while (matcher.find()) {
            String entity = matcher.group(1);
            String text;

            switch (entity) {
                case "amp": text = "&"; break;
                case "lt": text = "<"; break;
                case "gt": text = ">"; break;
                case "quot": text = "\""; break;
                case "apos": text = "'"; break;
                default:
                    // Numeric form: "#39" parses "39" in base 10 to an apostrophe, and "#x41"
                    // parses "41" in base 16 to "A". A number beyond int range or beyond Unicode
                    // makes the call throw.
                    boolean hex = entity.length() > 1 && (entity.charAt(1) == 'x' || entity.charAt(1) == 'X');
                    text = new String(Character.toChars(Integer.parseInt(entity.substring(hex ? 2 : 1), hex ? 16 : 10)));
            }

            // quoteReplacement keeps a decoded "$" or "\" literal. There is only one pass, so
            // "&amp;lt;" ends as "&lt;", not "<".
            matcher.appendReplacement(b, Matcher.quoteReplacement(text));
        }

        matcher.appendTail(b);
        return b.toString();
    }
}
