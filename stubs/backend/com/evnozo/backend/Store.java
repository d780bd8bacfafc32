// Backend replacement: the in-memory data - named collections of JSON records, loaded from the
// data file given at start and changed by the routes.
package com.evnozo.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Store {

    private JSONObject data = new JSONObject();
    private long nextId = 1000;

    void load(String json) {
        data = new JSONObject(json);
    }

    /** The records of a collection; an empty one is made on first use. */
    public JSONArray list(String name) {
        JSONArray list = data.optJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            data.put(name, list);
        }
        return list;
    }

    /** A single settings-like object of the data file, e.g. "config". */
    public JSONObject object(String name) {
        JSONObject object = data.optJSONObject(name);
        if (object == null) {
            object = new JSONObject();
            data.put(name, object);
        }
        return object;
    }

    public List<JSONObject> filter(String name, Predicate<JSONObject> test) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray list = list(name);
        for (int i = 0; i < list.length(); i++) {
            JSONObject record = list.getJSONObject(i);
            if (test.test(record)) {
                found.add(record);
            }
        }
        return found;
    }

    /** The first record whose key holds value (compared as text), or null. */
    public JSONObject find(String name, String key, Object value) {
        List<JSONObject> found = filter(name, r -> r.has(key) && r.get(key).toString().equals(String.valueOf(value)));
        return found.isEmpty() ? null : found.get(0);
    }

    public JSONObject require(String name, String key, Object value, String missing) {
        JSONObject record = find(name, key, value);
        if (record == null) {
            throw new ApiError(404, missing);
        }
        return record;
    }

    /** Adds a record, giving it a fresh "id" when it has none. */
    public JSONObject insert(String name, JSONObject record) {
        if (!record.has("id")) {
            record.put("id", newId());
        }
        list(name).put(record);
        return record;
    }

    public void remove(String name, Predicate<JSONObject> test) {
        JSONArray list = list(name);
        for (int i = list.length() - 1; i >= 0; i--) {
            if (test.test(list.getJSONObject(i))) {
                list.remove(i);
            }
        }
    }

    public long newId() {
        return ++nextId;
    }

    /** Page page (from 1) of size records. */
    public static JSONArray page(List<JSONObject> records, int page, int size) {
        JSONArray out = new JSONArray();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < records.size() && i < from + size; i++) {
            out.put(records.get(i));
        }
        return out;
    }

    public static JSONArray array(List<JSONObject> records) {
        JSONArray out = new JSONArray();
        for (JSONObject record : records) {
            out.put(record);
        }
        return out;
    }

    /** A copy of record with only the given keys. */
    public static JSONObject pick(JSONObject record, String... keys) {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            if (record.has(key)) {
                out.put(key, record.get(key));
            }
        }
        return out;
    }
}
