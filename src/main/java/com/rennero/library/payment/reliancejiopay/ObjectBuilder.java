/*
 * Parses JSON into the given class with Gson, filling only fields marked @Expose; other fields
 * keep their initial values.
 */
package com.rennero.library.payment.reliancejiopay;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ObjectBuilder {

    public static <T> T buildFromJson(String result, Class<T> deserializeClass) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.fromJson(result, deserializeClass);
    }
}
