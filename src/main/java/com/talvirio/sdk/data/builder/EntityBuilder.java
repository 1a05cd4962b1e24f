package com.talvirio.sdk.data.builder;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;
import com.talvirio.sdk.data.json.JsonUtils;

/**
 * Builds an entity from JSON, falling back to a default entity when the JSON does not give one.
 */
public class EntityBuilder<T> {
    private final Class<T> type;
    private final T defaultEntity;
    private T entity;

    public EntityBuilder(Class<T> type, T defaultEntity) {
        this.type = type;
        this.defaultEntity = defaultEntity;
    }

    /**
     * Reads the entity from json; when json is an array, from its element at index.
     */
    public EntityBuilder<T> withJson(int index, String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonArray()) {
                element = element.getAsJsonArray().size() > index ? element.getAsJsonArray().get(index) : null;
            }
            entity = element == null ? null : JsonUtils.fromJson(element, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            entity = null;
        }
        return this;
    }

    public T build() {
        return entity != null ? entity : defaultEntity;
    }
}
