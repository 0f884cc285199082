/*
 * Reads a reply shaped as {"payload":[code,[data,extra]]} into a Payload. For example,
 * {"payload":[0,[[1,2],{}]]} gives code 0, data [1,2] and extra {}.
 */
package ru.quasatec.vkontakte.api.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PayloadDeserializer implements JsonDeserializer<Payload> {

    @Override
    public Payload deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
        JsonArray payload = jsonElement.getAsJsonObject().get("payload").getAsJsonArray();
        int code = payload.get(0).getAsInt();
        JsonArray data = payload.get(1).getAsJsonArray();
        // Missing entries become JsonNull.INSTANCE rather than Java null, so an empty inner array
        // gives two JsonNull values.
        JsonElement actualData = JsonNull.INSTANCE;
        JsonElement extraData = JsonNull.INSTANCE;

        if (data.size() > 0) {
            actualData = data.get(0);
        }

        if (data.size() > 1) {
            extraData = data.get(1);
        }

        return new Payload(code, actualData, extraData);
    }

}
