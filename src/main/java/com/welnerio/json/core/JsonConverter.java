/*
 * Each converter owns one Gson; the example makes a new converter for every trip row.
 */
package com.welnerio.json.core;

import com.google.gson.Gson;

/**
 * 对象转 JSON，交给 Gson 完成
 */
public final class JsonConverter {
    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
