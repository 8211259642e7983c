/*
 * Backend stand-in: the in-memory store of the loopback server that replaces the app's backend.
 * It is seeded from seed.json beside this file (accounts, companies, positions, resumes, the code
 * tables of get_all_code, the areas of get_all_area, and per endpoint the extra fields its parser
 * requires); writes keep what the app sends, reads return the stored records filtered by the
 * request's parameters.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

    /** Parameters that steer a request rather than describe a record. */
    static final Set<String> CONTROL = new HashSet<>(Arrays.asList("apiname", "ver", "mobilesys", "debugmode",
            "token", "phone_brand", "channel", "device_token", "IMEI", "OAID", "ANDROID_ID", "MAC", "sign",
            "sign_time", "page", "page_pageno", "page_pagesize", "pageno", "pagesize", "page_no", "page_size",
            "updateflag", "time", "map_x", "map_y", "keyword", "keywords", "key_word", "search_key", "part",
            "div_id", "base_version", "annex_resume_id"));
    private static final String[] KEYWORDS = {"keyword", "keywords", "key_word", "search_key"};
    /** The list filters (area, industry, degree, company size and kind): a record without the field is left out. */
    static final Set<String> FILTERS = new HashSet<>(Arrays.asList("area", "calling_ids", "degree_id", "com_size", "property"));
    /** Fields that name one record: a request's id finds that record alone, where a code also finds the codes under it. */
    static final Set<String> IDS = new HashSet<>(Arrays.asList("id", "person_id", "resume_id", "apply_id", "account_id",
            "company_id", "company_flag", "job_id", "job_flag", "fav_id", "invite_id", "gossip_id", "comment_id", "activity_id", "rent_id"));

    final Map<String, List<JSONObject>> collections = new HashMap<>();
    JSONObject codes;
    JSONArray areas;
    JSONObject extras;
    /** Files served under /files/ from the start (name: base64). */
    JSONObject files;
    private int nextId = 1000;

    static Store seeded() {
        Store store = new Store();
        try {
            JSONObject seed = new JSONObject(read(Store.class.getResourceAsStream("seed.json")));
            JSONObject colls = seed.getJSONObject("collections");
            for (Iterator<String> it = colls.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONArray array = colls.getJSONArray(name);
                for (int i = 0; i < array.length(); i++) {
                    store.list(name).add(array.getJSONObject(i));
                }
            }
            store.codes = seed.getJSONObject("codes");
            store.areas = seed.getJSONArray("areas");
            store.extras = seed.getJSONObject("extras");
            store.files = seed.getJSONObject("files");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("seed.json", e);
        }
        return store;
    }

    static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    List<JSONObject> list(String collection) {
        List<JSONObject> list = collections.get(collection);
        if (list == null) {
            list = new ArrayList<>();
            collections.put(collection, list);
        }
        return list;
    }

    JSONObject find(String collection, String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JSONObject record : list(collection)) {
            if (value.equals(record.optString(key))) {
                return record;
            }
        }
        return null;
    }

    /**
     * Records that match every record field the request names, and the keyword anywhere in their
     * text; with an owner, only that owner's records.
     */
    List<JSONObject> query(String collection, Map<String, String> params, String owner) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject record : list(collection)) {
            if (matches(record, params, owner)) {
                out.add(record);
            }
        }
        return out;
    }

    static boolean matches(JSONObject record, Map<String, String> params, String owner) {
        if (owner != null && !owner.equals(record.optString("owner"))) {
            return false;
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            String value = e.getValue();
            if (value == null || value.isEmpty() || CONTROL.contains(e.getKey()) || !record.has(e.getKey()) && !FILTERS.contains(e.getKey())) {
                continue;
            }
            // codes are hierarchical: "01" also finds "0101", where an id finds only itself (IDS); a request's comma list
            // finds each record with one of its parts in its own comma list (an empty part, 不限, finds all)
            String[] wants = value.split(",");
            boolean found = wants.length == 0;
            for (String want : wants) {
                for (String have : record.optString(e.getKey()).split(",")) {
                    found |= IDS.contains(e.getKey()) && !want.isEmpty() ? have.equals(want) : have.startsWith(want);
                }
            }
            if (!found) {
                return false;
            }
        }
        for (String k : KEYWORDS) {
            String word = params.get(k);
            if (word != null && !word.isEmpty() && !record.toString().contains(word)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Updates the record whose id field matches the request, or adds a new one owned by the
     * caller. Control parameters are not stored.
     */
    JSONObject save(String collection, String idKey, Map<String, String> params, String owner) throws JSONException {
        String id = params.get(idKey);
        if ((id == null || id.isEmpty()) && params.get("div_id") != null) {
            id = params.get("div_id");
        }
        JSONObject record = find(collection, idKey, id);
        if (record == null) {
            record = new JSONObject();
            record.put(idKey, newId());
            if (owner != null && !owner.isEmpty()) {
                record.put("owner", owner);
            }
            record.put("add_time", now());
            list(collection).add(record);
        }
        for (Map.Entry<String, String> e : params.entrySet()) { // a work address keeps the point picked for it
            if ((!CONTROL.contains(e.getKey()) || collection.equals("addresses") && e.getKey().startsWith("map_")) && !e.getKey().equals(idKey)) {
                record.put(e.getKey(), e.getValue());
            }
        }
        record.put("id", record.getString(idKey));
        join(record, "job_flag", "positions");
        join(record, "job_id", "positions");
        join(record, "company_id", "companies");
        join(record, "company_flag", "companies");
        return record;
    }

    /** A record that names a position or company also shows that one's fields. */
    private void join(JSONObject record, String key, String collection) throws JSONException {
        JSONObject other = record.has(key) ? find(collection, key, record.optString(key)) : null;
        if (other == null || other == record) {
            return;
        }
        for (Iterator<String> it = other.keys(); it.hasNext(); ) {
            String field = it.next();
            if (!record.has(field)) {
                record.put(field, other.get(field));
            }
        }
    }

    boolean delete(String collection, String idKey, Map<String, String> params, String owner) {
        String id = params.containsKey(idKey) ? params.get(idKey) : params.get("div_id");
        if (id == null) {
            id = params.get("id");
        }
        for (JSONObject record : list(collection)) {
            if (record.optString(idKey).equals(id) && (owner == null || owner.equals(record.optString("owner")))) {
                return list(collection).remove(record);
            }
        }
        return false;
    }

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
    }
}
