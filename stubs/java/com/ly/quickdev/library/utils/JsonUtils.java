// Stand-in for the quickdev library's JSON helper: hands on to gson.
package com.ly.quickdev.library.utils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T parse(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /**
     * Reads a JSON array into a list of cls; text that is not a JSON array throws JSONException.
     */
    public static <T> List<T> parseList(String json, Class<T> cls) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            list.add(GSON.fromJson(array.get(i).toString(), cls));
        }
        return list;
    }
}
