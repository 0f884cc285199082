/*
 * Loads the authorized user's friends from al_friends.php. The reply is not parsed as a whole: a
 * regex cuts out the JavaScript array following {"all":, its single quotes become double quotes so
 * Gson can read it, and each inner array is mapped to a User.
 */
package ru.quasatec.vkontakte.api.impl;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ru.quasatec.vkontakte.api.IFriendOperations;
import ru.quasatec.vkontakte.api.IVkontakteApi;
import ru.quasatec.vkontakte.http.HttpClientException;
import ru.quasatec.vkontakte.http.IHttpClient;
import ru.quasatec.vkontakte.http.VkontakteAuthorizationException;
import ru.quasatec.vkontakte.model.User;

public class FriendOperations implements IFriendOperations {

    /**
     * The lazy match stops at the first "]]", which closes the outer array of per-friend arrays.
     * DOTALL lets the array span several lines.
     */
    private static final Pattern FRIENDS_PATTERN = Pattern.compile("\\{\"all\":(\\[\\[.*?\\]\\])", Pattern.DOTALL);

    private final IHttpClient httpClient;
    private final IVkontakteApi api;

    FriendOperations(IHttpClient httpClient, IVkontakteApi api) {
        this.httpClient = httpClient;
        this.api = api;
    }

    @Override
    public List<User> get() throws HttpClientException, VkontakteAuthorizationException {
        String html = httpClient.post("https://vk.com/al_friends.php", createGetFriendsParams());
        String friendsList = Utils.matchPattern(FRIENDS_PATTERN, html);

        if (friendsList != null) {
            // Every single quote is replaced, including any inside names, so the text becomes JSON
            // that Gson accepts.
            String json = friendsList.replaceAll("'", "\"");
            JsonArray friendsArray = new Gson().fromJson(json, JsonArray.class);
            return parseUsers(friendsArray);
        }

        return null;
    }

    private Map<String, String> createGetFriendsParams() throws HttpClientException, VkontakteAuthorizationException {
        Map<String, String> params = new LinkedHashMap<>();

        params.put("access_hash", "");
        params.put("act", "load_friends_silent");
        params.put("al", "1");
        params.put("gid", "0");
        params.put("id", String.valueOf(api.getAuthorizedUser().getId()));

        return params;
    }

    private List<User> parseUsers(JsonArray jsonArray) {
        List<User> result = new ArrayList<>();

        for (JsonElement element : jsonArray) {
            // Each friend is a positional array: index 0 is the numeric id, index 1 is the photo
            // path, and index 5 is the full name.
            JsonArray array = element.getAsJsonArray();
            Long id = array.get(0).getAsLong();
            String photoUrl = array.get(1).getAsString();

            try {
                URL url = new URL("https://vk.com");
                URL photo = new URL(url, photoUrl);
                photoUrl = photo.toExternalForm();
            } catch (MalformedURLException e) {
                // ignore
            }

            // The name is split on whitespace. "First Last" gives "First" and "Last", a single
            // word gives null for the second part, and any words after the second are dropped.
            String[] name = array.get(5).getAsString().split("\\s+");
            User user = new User(id, name[0], name.length > 1 ? name[1] : null, photoUrl);
            result.add(user);
        }

        return result;
    }
}
