/*
 * Immutable result of an endpoint reply: a status code plus primary and extra JSON data.
 * AlbumOperations treats code 3 as an authorization failure.
 */
package ru.quasatec.vkontakte.api.impl;

import com.google.gson.JsonElement;

public class Payload {

    private final int code;
    private final JsonElement data;
    private final JsonElement extraData;

    public Payload(int code, JsonElement data, JsonElement extraData) {
        this.code = code;
        this.data = data;
        this.extraData = extraData;
    }

    public int getCode() {
        return code;
    }

    public JsonElement getData() {
        return data;
    }

    public JsonElement getExtraData() {
        return extraData;
    }
}
