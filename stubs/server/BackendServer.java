/*
 * Backend stand-in: a loopback HTTP server (the JDK's com.sun.net.httpserver) in place of the
 * app's backend, for both the job-seeker API (NetWorkRequest, FileTransfer) and the recruiter API
 * (NetWorkRequestUtils, UploadUtils). Each POST names its endpoint in the apiname query parameter;
 * routes.txt maps it to an operation on the Store (seeded from seed.json) and to the shape of the
 * "data" its parser reads. GET requests are the web pages the WebView screens open and get a plain
 * page; uploads are kept in memory and served back under /files/.
 */
package server;

import com.app.lorrera.utils.MobileDecoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BackendServer {

    /** Resume parts kept as lists of entries, each with its own "<part>_id". */
    private static final List<String> LIST_PARTS = Arrays.asList("work", "edu", "project", "language", "skill",
            "certificate", "winning", "album", "video", "appraise");

    /** Operations on the caller's own account (besides resume_* and my...). */
    private static final List<String> NEED_LOGIN = Arrays.asList("mobile", "user", "has_resume");

    private final Store store = Store.seeded();
    private final Map<String, String[]> routes = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private String baseUrl;

    public BackendServer() {
        try {
            for (String line : Store.read(BackendServer.class.getResourceAsStream("routes.txt")).split("\n")) {
                String[] f = line.trim().split("\\s+");
                if (f.length >= 2 && !f[0].startsWith("#")) {
                    routes.put(f[0], f);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("routes.txt", e);
        }
    }

    /** Binds 127.0.0.1:port (0 picks a free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        int bound = http.getAddress().getPort();
        baseUrl = "http://127.0.0.1:" + bound;
        return bound;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** The code the last SMS to this phone carried, as the phone's owner would read it. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] body = files.get(path.substring("/files/".length()));
                send(exchange, body == null ? 404 : 200, "application/octet-stream", body == null ? new byte[0] : body);
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("GET".equals(exchange.getRequestMethod())) {
                String title = params.containsKey("apiname") ? params.get("apiname") : path;
                String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                        + title + "</h3></body></html>";
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = Store.readBytes(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] upload = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                upload = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            boolean seeker = path.startsWith("/app/") || path.startsWith("/statis/");
            String api = params.containsKey("apiname") ? params.get("apiname") : "UploadImages";
            JSONObject reply;
            synchronized (this) {
                reply = answer(api, params, seeker, upload);
            }
            if (store.extras.has(api)) {
                reply = new JSONObject(reply.toString());
                addExtras(reply, store.extras.getJSONObject(api));
            }
            send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Fields a parser requires beyond the records (seed.json "extras"), where the answer lacks them. */
    private static void addExtras(JSONObject into, JSONObject extras) throws JSONException {
        for (Iterator<String> it = extras.keys(); it.hasNext(); ) {
            String key = it.next();
            Object have = into.opt(key);
            if (have instanceof JSONObject && extras.get(key) instanceof JSONObject) {
                addExtras((JSONObject) have, extras.getJSONObject(key));
            } else if (have == null) {
                into.put(key, extras.get(key));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Puts the text fields into params and returns the bytes of the file field, if any. */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (head.contains("filename=")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name.find()) {
                params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static JSONObject reply(boolean success, int code, String msg, Object data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("success", success);
        json.put("code", code);
        json.put("msg", msg);
        json.put("data", data == null ? new JSONObject() : data);
        return json;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return reply(true, 1, "操作成功", data);
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return reply(false, code, msg, new JSONObject());
    }

    private static String first(Map<String, String> params, String... keys) {
        for (String key : keys) {
            String value = params.get(key);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    /**
     * routes.txt: apiname operation [collection [data shape [id field]]]; unknown names answer ok.
     * The my... operations need a logged-in caller and touch only its own records.
     */
    private JSONObject answer(String api, Map<String, String> params, boolean seeker, byte[] upload) throws JSONException {
        String[] route = routes.get(api);
        String op = route == null ? "ok" : route[1];
        String coll = route != null && route.length > 2 ? route[2] : api;
        String shape = route != null && route.length > 3 ? route[3] : "O";
        String idKey = route != null && route.length > 4 ? route[4] : "id";
        JSONObject account = seeker ? store.find("accounts", "token", params.get("token"))
                : store.find("accounts", "company_token", params.get("token"));
        String owner = account == null ? null : account.optString(seeker ? "person_id" : "account_id");
        String mine = null;
        if (op.startsWith("my")) {
            op = op.substring(2);
            mine = String.valueOf(owner);
        }
        switch (op) {
            case "sms":
                return sendSms(first(params, "mobile", "mobile_phone", "phone", "new_mobile", "username"));
            case "login":
                return seeker ? loginPerson(params) : loginCompanyAuto(params);
            case "company_login":
                return loginCompany(params);
            case "codes":
                return ok(store.codes);
            case "areas":
                return ok(new JSONObject().put("area_data", store.areas));
            case "codesearch":
                List<JSONObject> hits = new ArrayList<>();
                searchCodes(store.codes.optJSONArray(coll), first(params, "calling_name", "jobsort_name", "keyword"), hits);
                return page(hits, params, shape);
            case "codelist":
                return ok(codeChildren(coll.equals("areas") ? store.areas : store.codes.optJSONArray(coll),
                        first(params, "parentcode", "code")));
            case "unpaid":
                return unpaid(api);
            case "upload":
                return saveUpload(upload, coll, account);
            case "ok":
                return ok(emptyData(shape));
            default:
                break;
        }
        if (account == null && (op.startsWith("resume") || NEED_LOGIN.contains(op) || mine != null)) {
            return fail(-3, "请先登录");
        }
        if (!seeker && account != null && !params.containsKey("company_id")) {
            // a recruiter works on its own company's records
            params.put("company_id", account.optString("company_id"));
        }
        if (seeker && account != null && op.equals("save")) {
            // what a seeker writes (applications, posts, replies) names the seeker
            params.put("person_id", account.getString("person_id"));
            params.put("user_name", account.optString("user_name"));
            if (coll.equals("applies")) {
                params.put("resume_id", resumeOf(account).getString("resume_id"));
            }
        }
        switch (op) {
            case "user":
                return ok(userInfo(account));
            case "has_resume":
                return ok(new JSONObject().put("has_resume",
                        store.find("resumes", "person_id", account.getString("person_id")) != null));
            case "mobile":
                String phone = first(params, "mobile", "mobile_phone");
                if (!checkSms(phone, params.get("vcode"))) {
                    return fail(-1, "验证码错误");
                }
                account.put("mobile_phone", phone);
                return ok(new JSONObject().put("mobile_phone", phone));
            case "resume_search":
                return page(resumeSummaries(params), params, shape);
            case "resume_detail":
                JSONObject resume = store.find("resumes", "resume_id", params.get("resume_id"));
                return resume == null ? fail(-1, "对不起，没找到您要的信息！") : ok(resumeOut(resume));
            case "resume_get":
                return getResume(account, params.get("part"));
            case "resume_save":
                return saveResume(account, params);
            case "resume_delete":
                return deleteResume(account, params);
            case "list":
                return page(store.query(coll, params, mine), params, shape);
            case "get":
                List<JSONObject> found = store.query(coll, params, mine);
                return ok(found.isEmpty() ? emptyData(shape) : found.get(0));
            case "save":
                return ok(store.save(coll, idKey, params, owner));
            case "delete":
                return store.delete(coll, idKey, params, mine) ? ok(null) : fail(-1, "对不起，没找到您要的信息！");
            default:
                return ok(emptyData(shape));
        }
    }

    private static Object emptyData(String shape) throws JSONException {
        if (shape.equals("A")) {
            return new JSONArray();
        }
        return shape.startsWith("L:") ? new JSONObject().put(shape.substring(2), new JSONArray()) : new JSONObject();
    }

    /** A page of records: data is the array itself (A) or holds it under a key (L:key). */
    private static JSONObject page(List<JSONObject> all, Map<String, String> params, String shape) throws JSONException {
        int no = Math.max(1, parseInt(first(params, "page_pageno", "pageno", "page_no", "page"), 1));
        int size = Math.max(1, parseInt(first(params, "page_pagesize", "pagesize", "page_size"), 20));
        JSONArray items = new JSONArray();
        for (int i = (no - 1) * size; i < Math.min(all.size(), no * size); i++) {
            items.put(all.get(i));
        }
        JSONObject json = ok(shape.startsWith("L:") ? new JSONObject().put(shape.substring(2), items) : items);
        json.put("page", new JSONObject().put("page_isnextpage", no * size < all.size())
                .put("page_pageno", no).put("total", all.size()));
        json.put("time", Store.now());
        return json;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The entries under the one with this code (the top level for none), without their children. */
    private static JSONArray codeChildren(JSONArray table, String parent) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; table != null && i < table.length(); i++) {
            JSONObject entry = table.getJSONObject(i);
            if (parent.isEmpty()) {
                JSONObject copy = new JSONObject(entry.toString());
                copy.remove("child");
                out.put(copy);
            } else if (parent.equals(entry.optString("code"))) {
                return codeChildren(entry.optJSONArray("child"), "");
            } else {
                JSONArray deeper = codeChildren(entry.optJSONArray("child"), parent);
                for (int j = 0; j < deeper.length(); j++) {
                    out.put(deeper.get(j));
                }
            }
        }
        return out;
    }

    /** The entries of a code table, at any depth, whose name holds the word. */
    private static void searchCodes(JSONArray table, String word, List<JSONObject> into) throws JSONException {
        for (int i = 0; table != null && i < table.length(); i++) {
            JSONObject entry = table.getJSONObject(i);
            String name = entry.optString("name", entry.optString("jobsort_name"));
            if (!word.isEmpty() && name.contains(word)) {
                JSONObject hit = new JSONObject(entry.toString());
                hit.remove("child");
                into.add(hit);
            }
            searchCodes(entry.optJSONArray("child"), word, into);
        }
    }

    private JSONObject sendSms(String phone) throws JSONException {
        if (!phone.matches("1\\d{10}")) {
            return fail(-1, "请输入正确的手机号码");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return ok(new JSONObject().put("mobile", phone));
    }

    /** A right code is used up; a wrong or missing one is refused. */
    private boolean checkSms(String phone, String code) {
        if (code == null || code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    /** The account of this phone, made on first login. */
    private JSONObject accountFor(String phone, boolean[] created) throws JSONException {
        JSONObject account = store.find("accounts", "mobile_phone", phone);
        if (account == null) {
            created[0] = true;
            account = new JSONObject().put("mobile_phone", phone).put("person_id", store.newId())
                    .put("user_name", "").put("email", "");
            store.list("accounts").add(account);
        }
        return account;
    }

    private JSONObject loginPerson(Map<String, String> params) throws JSONException {
        JSONObject account;
        boolean[] created = {false};
        String auto = first(params, "auto_login_token");
        if (!auto.isEmpty()) {
            account = store.find("accounts", "token", auto.contains("_") ? auto.substring(0, auto.lastIndexOf('_')) : auto);
            if (account == null) {
                return fail(-3, "登录已失效，请重新登录");
            }
        } else {
            String phone = first(params, "username", "mobile", "mobile_phone");
            if (!params.containsKey("vcode")) {
                return fail(-1, "请使用手机号和验证码登录");
            }
            if (!checkSms(phone, params.get("vcode"))) {
                return fail(-1, "验证码错误");
            }
            account = accountFor(phone, created);
            account.put("token", "p" + new java.math.BigInteger(64, random).toString(16));
        }
        JSONObject resume = store.find("resumes", "person_id", account.getString("person_id"));
        JSONObject data = new JSONObject()
                .put("token", account.getString("token"))
                .put("user_name", account.optString("user_name"))
                .put("person_id", account.getString("person_id"))
                .put("user_id", account.getString("person_id"))
                .put("mobile_phone", account.getString("mobile_phone"))
                .put("email", account.optString("email"))
                .put("is_register", created[0] ? "1" : "0")
                .put("has_resume", resume == null ? "0" : "1")
                .put("im_accid", "p" + account.getString("person_id"))
                .put("im_token", account.getString("token"));
        return ok(data);
    }

    /** The recruiter side's loginnew: the company token, or the seeker token of the same account. */
    private JSONObject loginCompanyAuto(Map<String, String> params) throws JSONException {
        String auto = first(params, "auto_login_token");
        JSONObject account = auto.isEmpty() ? null
                : store.find("accounts", "company_token", auto.contains("_") ? auto.substring(0, auto.lastIndexOf('_')) : auto);
        if (account == null) {
            account = store.find("accounts", "token", params.get("auto_login_person_token"));
        }
        if (account == null || account.optString("account_id").isEmpty()) {
            return fail(-3, "登录已失效，请重新登录");
        }
        return companySession(account);
    }

    /** login_type 1: user name and password; 2: phone and SMS code; 3 (one-key login) is not offered. */
    private JSONObject loginCompany(Map<String, String> params) throws JSONException {
        String type = first(params, "login_type");
        JSONObject account;
        if ("1".equals(type)) {
            account = store.find("accounts", "account_user_name", params.get("username"));
            if (account == null || !account.optString("password").equals(params.get("password"))) {
                return fail(-1, "用户名或密码错误");
            }
        } else if ("2".equals(type)) {
            String phone = first(params, "mobile_phone", "username");
            if (!checkSms(phone, params.get("password"))) {
                return fail(-1, "验证码错误");
            }
            account = store.find("accounts", "mobile_phone", phone);
            if (account == null || account.optString("account_id").isEmpty()) {
                return reply(false, -8, "该手机号尚未注册企业账号",
                        new JSONObject().put("register_url", baseUrl + "/appcom/?apiname=register&p_phone=" + phone));
            }
        } else {
            return fail(-1, "一键登录不可用，请使用验证码登录");
        }
        return companySession(account);
    }

    private JSONObject companySession(JSONObject account) throws JSONException {
        if (account.optString("company_token").isEmpty()) {
            account.put("company_token", "c" + new java.math.BigInteger(64, random).toString(16));
        }
        JSONObject company = store.find("companies", "company_id", account.optString("company_id"));
        return ok(new JSONObject()
                .put("token", account.getString("company_token"))
                .put("account_id", account.getString("account_id"))
                .put("person_id", account.optString("person_id"))
                .put("company_id", account.optString("company_id"))
                .put("company_name", company == null ? "" : company.optString("company_name"))
                .put("account_user_name", account.optString("account_user_name"))
                .put("account_photo", account.optString("account_photo"))
                .put("pub_job_count", String.valueOf(store.query("positions",
                        java.util.Collections.singletonMap("company_id", account.optString("company_id")), null).size()))
                .put("has_mobile", !account.optString("mobile_phone").isEmpty())
                .put("rong_data", new JSONObject().put("qcloud_identifier", "c" + account.getString("account_id"))
                        .put("qcloud_usersig", account.getString("company_token"))));
    }

    /** Payments and recharges are never made here: the answer is always unpaid. */
    private static JSONObject unpaid(String api) throws JSONException {
        if (api.equals("get_chat_pay")) {
            JSONArray buttons = new JSONArray().put(new JSONObject().put("button_name", "去充值").put("button_code", "2"));
            return reply(true, 1, "余额不足，请先充值", new JSONObject().put("button_info", buttons));
        }
        return reply(false, -1, "支付未完成", new JSONObject().put("pay_status", "0"));
    }

    /** Keeps the file and answers its URL; album and head photos also go into the resume. */
    private JSONObject saveUpload(byte[] upload, String coll, JSONObject account) throws JSONException {
        if (upload == null) {
            return fail(-1, "请选择文件");
        }
        String id = store.newId();
        files.put(id, upload);
        JSONObject item = new JSONObject().put("id", id).put("url", baseUrl + "/files/" + id);
        if (coll.equals("album") && account != null) {
            item.put("album_id", id);
            resumeOf(account).getJSONArray("album").put(item);
        } else if (coll.equals("photo") && account != null) {
            resumeOf(account).getJSONObject("basic").put("photo_display", item.getString("url"));
        }
        return ok(item);
    }

    private JSONObject resumeOf(JSONObject account) throws JSONException {
        JSONObject resume = store.find("resumes", "person_id", account.getString("person_id"));
        if (resume == null) {
            resume = new JSONObject().put("resume_id", store.newId()).put("person_id", account.getString("person_id"))
                    .put("basic", new JSONObject().put("mobile_phone", account.getString("mobile_phone")))
                    .put("expect", new JSONObject());
            store.list("resumes").add(resume);
        }
        for (String part : LIST_PARTS) {
            if (!resume.has(part)) {
                resume.put(part, new JSONArray());
            }
        }
        if (!resume.has("skillTag")) {
            resume.put("skillTag", new JSONObject().put("skill_tag", new JSONArray())
                    .put("ability_tag", new JSONArray()).put("custom_tag", new JSONArray()));
        }
        return resume;
    }

    /** Where a list part lives: the resume's own list, or the custom tags of skillTag. */
    private static JSONObject listHolder(JSONObject resume, String part) throws JSONException {
        return part.equals("skillTag") ? resume.getJSONObject("skillTag") : resume;
    }

    private static String listKey(String part) {
        return part.equals("skillTag") ? "custom_tag" : part;
    }

    private static String entryId(String part) {
        return part.equals("skillTag") ? "id" : part + "_id";
    }

    /** The seeker's own page: its resume and how many visits, applications, invitations, favourites. */
    private JSONObject userInfo(JSONObject account) throws JSONException {
        String person = account.getString("person_id");
        JSONObject resume = store.find("resumes", "person_id", person);
        Map<String, String> all = new HashMap<>();
        return new JSONObject()
                .put("user_name", account.optString("user_name"))
                .put("mobile_phone", account.optString("mobile_phone"))
                .put("has_resume", resume == null ? "0" : "1")
                .put("resume_data", resume == null ? new JSONObject() : resumeOut(resume).getJSONObject("basic"))
                .put("job_visit_num", String.valueOf(store.query("visits", all, person).size()))
                .put("apply_num", String.valueOf(store.query("applies", all, person).size()))
                .put("invite_num", String.valueOf(store.query("invites",
                        java.util.Collections.singletonMap("person_id", person), null).size()))
                .put("fav_total_num", String.valueOf(store.query("favourites", all, person).size()));
    }

    /** A copy as the app reads it: the phone number encoded with the resume's password_stream. */
    private JSONObject resumeOut(JSONObject resume) throws JSONException {
        JSONObject out = new JSONObject(resume.toString());
        JSONObject basic = out.optJSONObject("basic");
        if (basic != null) {
            String stream = resume.optString("password_stream");
            basic.put("mobile_phone", MobileDecoder.encode(basic.optString("mobile_phone"), stream));
            basic.put("password_stream", stream);
        }
        out.remove("password_stream");
        out.remove("owner");
        return out;
    }

    private JSONObject getResume(JSONObject account, String part) throws JSONException {
        JSONObject resume = resumeOut(resumeOf(account));
        if (part == null || part.isEmpty()) {
            return ok(resume);
        }
        Object value = resume.opt(part);
        return ok(new JSONObject().put(part, value == null ? new JSONObject() : value));
    }

    private JSONObject saveResume(JSONObject account, Map<String, String> params) throws JSONException {
        JSONObject resume = resumeOf(account);
        String part = params.containsKey("part") ? params.get("part") : "basic";
        JSONObject fields = new JSONObject();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!Store.CONTROL.contains(e.getKey())) {
                fields.put(e.getKey(), e.getValue());
            }
        }
        if (!LIST_PARTS.contains(part) && !part.equals("skillTag")) {
            JSONObject target = resume.optJSONObject(part);
            if (target == null) {
                target = new JSONObject();
                resume.put(part, target);
            }
            for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
                String key = it.next();
                target.put(key, fields.get(key));
            }
            if (part.equals("basic")) {
                if (resume.optString("password_stream").isEmpty()) {
                    resume.put("password_stream", String.format("%011d", Math.abs(random.nextLong()) % 100000000000L));
                }
                account.put("user_name", target.optString("user_name"));
            }
            resume.put("update_time", Store.now());
            return ok(new JSONObject(target.toString()).put("id", resume.getString("resume_id")));
        }
        String idKey = entryId(part);
        String id = first(params, idKey, "div_id");
        JSONArray entries = listHolder(resume, part).getJSONArray(listKey(part));
        JSONObject entry = null;
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).optString(idKey).equals(id)) {
                entry = entries.getJSONObject(i);
            }
        }
        if (entry == null) {
            if (part.equals("appraise")) {
                entries = new JSONArray();
                resume.put(part, entries);
            }
            entry = new JSONObject().put(idKey, store.newId());
            entries.put(entry);
        }
        for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals(idKey)) {
                entry.put(key, fields.get(key));
            }
        }
        entry.put("resume_id", resume.getString("resume_id"));
        resume.put("update_time", Store.now());
        return ok(new JSONObject(entry.toString()).put("id", entry.getString(idKey)));
    }

    private JSONObject deleteResume(JSONObject account, Map<String, String> params) throws JSONException {
        JSONObject resume = resumeOf(account);
        String part = first(params, "part");
        if (!LIST_PARTS.contains(part) && !part.equals("skillTag")) {
            return fail(-1, "对不起，没找到您要的信息！");
        }
        JSONArray entries = listHolder(resume, part).getJSONArray(listKey(part));
        String id = first(params, "div_id", entryId(part), "id");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (!entry.optString(entryId(part)).equals(id) && !entry.optString("id").equals(id)) {
                kept.put(entry);
            }
        }
        listHolder(resume, part).put(listKey(part), kept);
        return ok(new JSONObject().put(listKey(part), kept).put("id", id));
    }

    /**
     * The recruiter's view of the seekers' resumes: basic and expect fields in one record without
     * the phone number, filtered by the request.
     */
    private List<JSONObject> resumeSummaries(Map<String, String> params) throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject resume : store.list("resumes")) {
            JSONObject summary = new JSONObject().put("resume_id", resume.getString("resume_id"))
                    .put("person_id", resume.optString("person_id")).put("update_time", resume.optString("update_time"));
            for (String part : new String[]{"expect", "basic"}) {
                JSONObject fields = resume.optJSONObject(part);
                for (Iterator<String> it = fields == null ? new JSONObject().keys() : fields.keys(); it.hasNext(); ) {
                    String key = it.next();
                    summary.put(key, fields.get(key));
                }
            }
            summary.remove("mobile_phone");
            if (!summary.optString("user_name").isEmpty() && Store.matches(summary, params, null)) {
                all.add(summary);
            }
        }
        return all;
    }
}
