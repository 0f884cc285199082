/*
 * Turns one album JSON object into an Album. A plain Gson maps the simple fields first. This class
 * then derives the cover URLs, author and year from the raw markup strings. The fieldNamingPolicy
 * field serves two purposes: it is handed to the inner Gson, and it chooses between underscore
 * keys (grid_covers) and camel-case keys (gridCovers) for the raw lookups.
 */
package ru.quasatec.vkontakte.api.impl;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.quasatec.vkontakte.model.Album;

class AlbumDeserializer implements JsonDeserializer<Album> {

    /**
     * Captures each quoted address inside url('...'), non-greedy so that several occurrences in
     * one string match separately.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("url\\('(.*?)'\\)");
    private static final Pattern AUTHOR_PATTERN = Pattern.compile("<a[^>]+>(.*?)</a>");

    private FieldNamingPolicy fieldNamingPolicy;

    public AlbumDeserializer(FieldNamingPolicy fieldNamingPolicy) {
        this.fieldNamingPolicy = fieldNamingPolicy;
    }

    @Override
    public Album deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // A fresh Gson without this deserializer is used, so the field mapping does not call back
        // into this method.
        Album album = new GsonBuilder()
                .setFieldNamingPolicy(fieldNamingPolicy)
                .registerTypeAdapter(String.class, StringGsonTypeAdapter.instance())
                .create().fromJson(jsonElement.getAsJsonObject(), Album.class);

        List<String> coverUrls = new ArrayList<>();
        JsonElement thumbElement = jsonElement.getAsJsonObject().get("thumb");

        // The "thumb" key is tried first, then "coverUrl". Both names are fixed and do not depend
        // on the naming policy.
        if (thumbElement == null) {
            thumbElement = jsonElement.getAsJsonObject().get("coverUrl");
        }

        String thumb = null;

        if (thumbElement != null) {
            thumb = thumbElement.getAsString();
        }

        // A non-empty thumbnail becomes the only cover. Otherwise every url('...') in the grid
        // covers string is collected, so "url('a.jpg') url('b.jpg')" gives [a.jpg, b.jpg]. An
        // element with no thumbnail must carry the grid covers key.
        if (thumb != null && !thumb.isEmpty()) {
            coverUrls.add(thumb);
        } else {
            String gridCovers = jsonElement.getAsJsonObject().get(
                    fieldNamingPolicy.equals(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES) ? "grid_covers" : "gridCovers"
            ).getAsString();

            Matcher urlMatcher = URL_PATTERN.matcher(gridCovers);

            while (urlMatcher.find()) {
                coverUrls.add(urlMatcher.group(1));
            }
        }

        album.setCoverUrls(coverUrls);

        String authorLine = jsonElement.getAsJsonObject().get(
                fieldNamingPolicy.equals(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES) ? "author_line" : "authorLine"
        ).getAsString();

        // A blank author line falls back to the author name field. Either value goes through
        // AUTHOR_PATTERN, which takes the text inside an anchor tag.
        if (Utils.isEmptyOrBlankString(authorLine)) {
            authorLine = jsonElement.getAsJsonObject().get(
                    fieldNamingPolicy.equals(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES) ? "author_name" : "authorName"
            ).getAsString();
        }

        String author = Utils.matchPattern(AUTHOR_PATTERN, authorLine);

        // A blank extracted author leaves whatever author the inner Gson mapped.
        if (!Utils.isEmptyOrBlankString(author)) {
            album.setAuthor(author);
        }

        String year = jsonElement.getAsJsonObject().get(fieldNamingPolicy.equals(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                ? "info_line" : "infoLine").getAsString();

        // The info line sets the year only when it is all digits: "2015" gives 2015, while "2015
        // EP" leaves the year unset.
        if (!Utils.isEmptyOrBlankString(year) && year.matches("\\d+")) {
            album.setYear(Integer.parseInt(year));
        }

        return album;
    }
}
