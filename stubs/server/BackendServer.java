/*
 * Backend stand-in: a loopback HTTP server (the JDK's com.sun.net.httpserver) in place of the
 * app's backend, for both the job-seeker API (NetWorkRequest, FileTransfer) and the recruiter API
 * (NetWorkRequestUtils, UploadUtils). Each POST names its endpoint in the apiname query parameter;
 * routes.txt maps it to an operation on the Store (seeded from seed.json) and to the shape of the
 * "data" its parser reads. GET requests are the web pages the WebView screens open and get a plain
 * page (a form for the recruiter's pages of routes.txt op "page"); uploads (and seed.json's files) are kept in memory and served back under /files/; seeded
 * URLs name the server as {server}.
 */
package server;

import com.app.lorrera.utils.MobileDecoder;
import com.netease.nimlib.sdk.NimStore;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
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

    /** How many rental listings one seeker may publish. */
    private static final int RENT_QUOTA = 10;

    /** Operations on the caller's own account (besides resume_* and my...). */
    private static final List<String> NEED_LOGIN = Arrays.asList("mobile", "user", "has_resume", "follow", "batch",
            "once", "unlike", "push", "flag", "deliverytip", "close", "blacklist", "signin", "ask");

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
        for (Iterator<String> it = store.files.keys(); it.hasNext(); ) {
            String name = it.next();
            files.put(name, java.util.Base64.getDecoder().decode(store.files.optString(name)));
        }
        for (JSONObject account : store.list("accounts")) {
            registerIm(account);
        }
        for (JSONObject job : store.list("positions")) {
            noticeFailedReview(job);
        }
    }

    /** A position whose review failed (job_state 3, check_msg its reason): a notice to its company, with 申诉 to appeal it. */
    private void noticeFailedReview(JSONObject job) {
        if (!"3".equals(job.optString("job_state"))) {
            return;
        }
        try {
            store.list("messages").add(new JSONObject().put("company_id", job.optString("company_id")).put("type", "2")
                    .put("title", "职位审核未通过").put("title2", "申诉").put("job_ids", job.optString("job_id")).put("create_time", Store.now())
                    .put("msg", "您的职位「" + job.optString("station") + "」审核未通过：" + job.optString("check_msg")));
        } catch (JSONException e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    /**
     * Registers the account's IM ids (p&lt;person_id&gt;, c&lt;account_id&gt;) with the IM service (the
     * in-process NimStore) under its names and avatars, as the real backend does for its accounts.
     */
    private void registerIm(JSONObject account) {
        if (account == null) {
            return;
        }
        if (!account.optString("person_id").isEmpty()) {
            JSONObject resume = store.find("resumes", "person_id", account.optString("person_id"));
            JSONObject basic = resume == null || !resume.has("basic") ? new JSONObject() : resume.optJSONObject("basic");
            String name = basic.optString("user_name").isEmpty() ? account.optString("user_name") : basic.optString("user_name");
            if (!name.isEmpty()) {
                NimStore.getInstance().register("p" + account.optString("person_id"), name, basic.optString("photo_display"));
            }
        }
        if (!account.optString("account_id").isEmpty() && !account.optString("user_name").isEmpty()) {
            NimStore.getInstance().register("c" + account.optString("account_id"), account.optString("user_name"), account.optString("account_photo"));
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
                synchronized (this) {
                    page = title.equals("net_fair_center") ? hallPage(params, page) : formPage(exchange.getRequestURI(), params, page);
                    JSONObject visitor = store.find("accounts", "person_id", params.get("person_id"));
                    if (visitor != null && Arrays.asList("part_job", "public_recruit").contains(title)) {
                        visitor.put(title + "_seen", Store.now()); // the seeker its find-tab link names has seen the postings
                    }
                }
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
            boolean form = params.remove("page_form") != null;
            synchronized (this) {
                reply = answer(api, params, seeker, upload);
                // the caller's names and avatar as they now stand, for the IM service
                registerIm(store.find("accounts", seeker ? "token" : "company_token", params.get("token")));
            }
            if (form) {
                send(exchange, 200, "text/html; charset=utf-8", formReply(api, params, reply).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (store.extras.has(api)) {
                reply = new JSONObject(reply.toString());
                addExtras(reply, store.extras.getJSONObject(api));
            }
            // seeded URLs name the server as {server}
            send(exchange, 200, "application/json; charset=utf-8",
                    reply.toString().replace("{server}", baseUrl).getBytes(StandardCharsets.UTF_8));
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
     * routes.txt: apiname operation [collection [data shape [id field]]]; unknown names and web pages without a form fail.
     * The my... operations need a logged-in caller and touch only its own records.
     */
    private JSONObject answer(String api, Map<String, String> params, boolean seeker, byte[] upload) throws JSONException {
        String[] route = routes.get(api);
        if (route == null || route[1].equals("page") && route.length < 6) {
            return fail(-1, "unknown api: " + api);
        }
        String op = route[1];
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
            case "register":
                return seeker ? loginPerson(params, op.equals("register")) : loginCompanyAuto(params);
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
            case "hotjobs":
                return ok(hotJobsorts());
            case "codelist":
                return ok(codeChildren(coll.equals("areas") ? store.areas : store.codes.optJSONArray(coll),
                        first(params, "parentcode", "code")));
            case "unpaid":
                if (coll.equals("recharges") && account != null && !seeker) {
                    // the recharge order is kept, and stays unprocessed (charge_state 0): nothing is ever paid here
                    store.list(coll).add(new JSONObject().put("id", store.newId()).put("company_id", account.optString("company_id"))
                            .put("order_no", "R" + System.currentTimeMillis()).put("charge_amount", first(params, "money"))
                            .put("pay_type", first(params, "pay_type")).put("charge_state", "0").put("create_time", Store.now()));
                }
                return unpaid(api);
            case "upload":
                if (upload != null && params.containsKey("key")) {
                    files.put(params.get("key"), upload); // the media host's name for it (resume videos)
                }
                return coll.equals("company_photo") ? companyPhoto(upload, params, account) : saveUpload(upload, coll, account);
            case "upload_token":
                return account == null ? fail(-3, "请先登录")
                        : ok(new JSONObject().put("token", "u" + new java.math.BigInteger(64, random).toString(16)));
            case "suggest":
                return ok(suggest(first(params, "searchtype"), first(params, "keyword")));
            case "annex_analyze":
                return files.containsKey(first(params, "attach_id"))
                        ? ok(new JSONObject().put("annex_resume_id", store.newId())) : fail(-1, "附件简历解析失败");
            case "ok":
                return ok(emptyData(shape));
            case "log":
                // statistics and logs: one record per call, under the api's name
                params.put("log_api", api);
                store.save(coll, "log_id", params, owner);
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
        if (seeker && account != null && (op.equals("save") || op.equals("batch") || op.equals("deliver"))) {
            // what a seeker writes (applications, posts, replies) names the seeker
            params.put("person_id", account.getString("person_id"));
            params.put("user_name", account.optString("user_name"));
            if (coll.equals("applies")) {
                JSONObject own = store.find("resumes", "person_id", account.getString("person_id"));
                if (own == null) {
                    return fail(-1, "请先创建简历");
                }
                params.put("resume_id", own.getString("resume_id"));
                params.put("apply_time", Store.now()); // when it was made, as the applications' rows on both sides show it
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
            case "jobs":
                return jobs(params, shape);
            case "company_resource":
                return ok(companyResource(account));
            case "company_picture":
                Map<String, String> own = java.util.Collections.singletonMap("company_id", params.get("company_id"));
                Map<String, String> shown = new HashMap<>(own);
                shown.put("img_type", "1"); // the showcase's own photos; projects and team members name theirs
                return ok(new JSONObject().put("photo_list", new JSONArray(store.query("company_photos", shown, null)))
                        .put("introduce_list", withPhotos(store.query("introduces", own, null)))
                        .put("manager_list", withPhotos(store.query("managers", own, null))));
            case "stop":
                JSONObject stopped = store.find(coll, idKey, params.get(idKey));
                return stopped == null ? fail(-1, "对不起，没找到您要的信息！") : ok(stopped.put("job_state", "2"));
            case "resume_search":
                params.remove("sex", "0"); // 组合搜索 sends 0 for 不限 (neither 男 nor 女 ticked)
                List<JSONObject> searched = resumeSummaries(params);
                searched.removeIf(summary -> "0".equals(summary.optString("is_open"))); // a seeker who hid the resume is not found
                searched.removeIf(summary -> !suits(summary, params, !api.equals("search_resume")));
                if ("1".equals(params.get("sort_field"))) { // 附近: from the seeker's home address (curAddress)
                    byDistance(searched, params, summary -> store.find("resumes", "resume_id", summary.optString("resume_id")).optJSONObject("curAddress"));
                }
                if ("2".equals(params.get("sort_field")) || api.equals("get_recommend_list")) { // 推荐的简历: the latest recommendation first
                    searched.sort((a, b) -> b.optString("update_time").compareTo(a.optString("update_time"))); // last refreshed first
                }
                if (api.equals("get_recommend_list")) { // a resume is recommended as it was last saved
                    for (JSONObject summary : searched) {
                        summary.put("recommend_time", summary.optString("update_time"));
                    }
                }
                JSONObject searchPage = resumePage(searched, params, shape);
                if (api.equals("find_resume")) {
                    JSONObject info = homeInfo(account, params);
                    for (Iterator<String> it = info.keys(); it.hasNext(); ) {
                        String key = it.next();
                        searchPage.getJSONObject("page").put(key, info.get(key));
                    }
                }
                return searchPage;
            case "resume_detail":
                JSONObject resume = store.find("resumes", "resume_id", params.get("resume_id"));
                if (resume != null && !seeker && account != null) {
                    // the seeker's "who viewed my resume": one visit per company, the latest time
                    Map<String, String> visitKey = favKey(params);
                    store.list("resume_visits").removeAll(store.query("resume_visits", visitKey, null));
                    store.list("resume_visits").add(new JSONObject(visitKey).put("person_id", resume.optString("person_id"))
                            .put("account_id", account.optString("account_id")).put("visit_time", Store.now()));
                }
                return resume == null ? fail(-1, "对不起，没找到您要的信息！") : ok(recruiterResume(resume, params, account));
            case "fav":
                List<JSONObject> had = store.query(coll, favKey(params), null);
                store.list(coll).removeAll(had);
                return ok(had.isEmpty() ? store.save(coll, idKey, params, owner) : null);
            case "favlist":
                List<JSONObject> favs = new ArrayList<>();
                for (JSONObject fav : store.query(coll, params, mine)) {
                    for (JSONObject summary : resumeSummaries(favKey(fav))) {
                        favs.add(summary.put("fav_id", fav.optString(idKey)).put("fav_time", fav.optString("add_time")));
                    }
                }
                return resumePage(favs, params, shape);
            case "more":
                return ok(moreBottom(params, account));
            case "invite":
                JSONObject interview = invite(params, account);
                return interview == null ? fail(-1, "对不起，没找到您要的信息！") : ok(interview);
            case "interviews":
                return page(interviews(params), params, shape);
            case "chatstatus":
                // the recruiter's chats (IM ids p<person_id>): those named (ids, person_id, person_account_ids), else all it has;
                // quick processing (person_account_ids, sent empty when none of its chats is left) asks for the named alone
                if (account == null) {
                    return fail(-3, "请先登录");
                }
                java.util.Set<String> imIds = new java.util.LinkedHashSet<>();
                for (String imId : first(params, "ids", "person_id", "person_account_ids").split(",")) {
                    if (!imId.isEmpty()) {
                        imIds.add(imId);
                    }
                }
                for (String kept : imIds.isEmpty() && !params.containsKey("person_account_ids") ? new String[]{"chats", "applies"} : new String[0]) {
                    for (JSONObject one : store.query(kept, java.util.Collections.singletonMap("company_id", params.get("company_id")), null)) {
                        if (!one.optString("person_id").isEmpty()) {
                            imIds.add("p" + one.optString("person_id"));
                        }
                    }
                }
                JSONArray chatRows = new JSONArray();
                for (String imId : imIds) {
                    if (store.find("accounts", "person_id", imId.replaceFirst("^p", "")) != null) { // a seeker's account only
                        chatRows.put(chatRow(params.get("company_id"), imId));
                    }
                }
                return ok(chatRows).put("time", Store.now());
            case "unsuitable":
                // a chat marked unsuitable: so listed, and the seeker's unanswered applications refused
                String unfit = first(params, "person_account_id").replaceFirst("^p", "");
                if (account == null || store.find("resumes", "person_id", unfit) == null) {
                    return fail(-1, "对不起，没找到您要的信息！");
                }
                noteChat(params.get("company_id"), unfit, "", "company").put("unsuitable", "1");
                for (JSONObject apply : store.query("applies", java.util.Collections.singletonMap("company_id", params.get("company_id")), null)) {
                    if (unfit.equals(apply.optString("person_id")) && apply.optString("reply_state", "-").equals("-")) {
                        apply.put("reply_state", "refuse");
                    }
                }
                return ok(null);
            case "read":
                JSONObject opened = applyOf(params);
                return opened == null ? fail(-1, "对不起，没找到您要的信息！") : ok(opened.put("is_read", "1"));
            case "stopjobs":
                return ok(stopJobs(params.get("company_id")));
            case "refreshinfo":
                return ok(homeInfo(account, params));
            case "agree":
                if (account == null) {
                    return fail(-3, "请先登录");
                }
                account.put("agreed", "1");
                return ok(null);
            case "newmsg":
                return account == null ? fail(-3, "请先登录") : ok(newMessages(account, seeker, params));
            case "viewers":
                return viewers(params, shape);
            case "inbox":
                List<JSONObject> inbox = new ArrayList<>();
                for (JSONObject apply : store.query("applies", params, null)) {
                    if (apply.optString("reply_state", "-").equals(coll)) {
                        // the application with its applicant's resume as the recruiter's lists show it; 不合适 reads the sex by name
                        JSONObject row = new JSONObject(apply.toString());
                        for (JSONObject summary : resumeSummaries(java.util.Collections.singletonMap("resume_id", apply.optString("resume_id")))) {
                            for (Iterator<String> it = summary.keys(); it.hasNext(); ) {
                                String key = it.next();
                                row.put(key, summary.get(key));
                            }
                            row.put("sex", summary.optString("sex_name"));
                            row.put("station", apply.optString("station")); // the position applied to, not the resume's expected ones
                        }
                        inbox.add(row);
                    }
                }
                // the counts of each list, and the ended positions that still have unanswered applications
                int[] boxes = new int[4];
                for (JSONObject apply : store.query("applies", java.util.Collections.singletonMap("company_id", params.get("company_id")), null)) {
                    int box = Arrays.asList("-", "invite", "refuse", "automatic").indexOf(apply.optString("reply_state", "-"));
                    boxes[Math.max(0, box)]++;
                }
                JSONObject boxPage = page(inbox, params, shape);
                int answered = boxes[1] + boxes[2];
                boxPage.getJSONObject("data").put("not_reply_stop_jobs_list", stopJobs(params.get("company_id")))
                        .put("reply_rate_data", new JSONObject().put("reply_rate", answered == 0 ? 0 : answered * 100 / (answered + boxes[0])))
                        .put("apply_status_data", new JSONObject().put("not_reply_num", String.valueOf(boxes[0]))
                                .put("invite_num", String.valueOf(boxes[1])).put("refuse_num", String.valueOf(boxes[2]))
                                .put("automatic_num", String.valueOf(boxes[3])));
                return boxPage;
            case "refuse":
                return ok(refuse(params));
            case "chat_pay":
                return applyOf(params) != null ? ok(new JSONObject().put("button_info", new JSONArray())) : unpaid(api);
            case "resume_get":
                return getResume(account, params.get("part"));
            case "resume_sorts":
            case "resume_email":
                // the expected positions of an existing resume; the resume kept as mailed to an address
                JSONObject existing = store.find("resumes", "person_id", owner);
                if (existing == null) {
                    return fail(-1, "请先创建简历");
                }
                if (op.equals("resume_sorts")) {
                    Map<String, String> expect = new HashMap<>();
                    expect.put("part", "expect");
                    expect.put("jobsort_ids", first(params, "jobsort_ids"));
                    return saveResume(account, expect);
                }
                if (!first(params, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return fail(-1, "请输入正确的邮箱地址");
                }
                params.put("resume_id", existing.getString("resume_id"));
                return ok(store.save(coll, idKey, params, owner));
            case "resume_tip":
                return ok(resumeTip(store.find("resumes", "person_id", owner)));
            case "stature":
                // whether the category (at any level) asks for the seeker's height, and its name
                JSONObject sort = null;
                for (String code : first(params, "jobsort").split(",")) {
                    JSONObject one = codeEntry(store.codes.optJSONArray("jobsort_data"), code);
                    sort = one != null && (sort == null || "1".equals(one.optString("need_stature"))) ? one : sort;
                }
                return sort == null ? fail(-1, "对不起，没找到您要的信息！")
                        : ok(new JSONObject().put("is_need_stature", sort.optString("need_stature", "0")).put("job_name", sort.optString("name")));
            case "resume_save":
                return saveResume(account, params);
            case "resume_delete":
                return seeker ? deleteResume(account, params) : deleteFromList(params);
            case "gossip":
                List<JSONObject> posts = new ArrayList<>();
                for (JSONObject post : store.query(coll, params, mine)) {
                    posts.add(gossipOut(post, owner));
                }
                JSONObject feed = page(posts, params, shape);
                if (mine == null && account != null) {
                    account.put("gossip_seen", Store.now());
                }
                feed.getJSONObject("data").put("unwatchcount", owner == null ? 0 : repliesTo(owner, false).size());
                return feed;
            case "joined":
                // the posts the caller commented on and did not leave (delete_join_gossip)
                List<JSONObject> joined = new ArrayList<>();
                for (JSONObject each : store.list(coll)) {
                    Map<String, String> post = java.util.Collections.singletonMap("gossip_id", each.optString("gossip_id"));
                    if (!store.query("gossip_comments", post, mine).isEmpty() && store.query("gossip_leaves", post, mine).isEmpty()) {
                        joined.add(gossipOut(each, owner));
                    }
                }
                return page(joined, params, shape);
            case "gossip_detail":
                JSONObject post = store.find(coll, idKey, params.get(idKey));
                if (post == null) {
                    return fail(-1, "对不起，没找到您要的信息！");
                }
                List<JSONObject> comments = store.query("gossip_comments", java.util.Collections.singletonMap(idKey, params.get(idKey)), null);
                for (JSONObject one : comments) { // each comment's likes (gossip_comment_good), and whether the caller may still like it
                    one.put("goods_num", one.optString("goods", "0")).put("can_good", owner != null
                            && Arrays.asList(one.optString("gooded_by").split(",")).contains(owner) ? "0" : "1");
                }
                JSONObject detail = ok(gossipOut(post, owner).put("comments", new JSONArray(comments)));
                return detail.put("page", new JSONObject().put("page_totalnum", comments.size())).put("time", Store.now());
            case "comment":
                if (account == null) {
                    return fail(-3, "请先登录");
                }
                // comment_id names the comment answered; the reply gets an id of its own
                params.put("to_comment_id", params.remove(idKey));
                JSONObject comment = store.save(coll, idKey, params, owner);
                return ok(comment.put("create_time", comment.getString("add_time")));
            case "good":
                JSONObject liked = store.find(coll, idKey, params.get(idKey));
                if (liked == null || account == null) {
                    return fail(-1, "对不起，没找到您要的信息！");
                }
                if (!Arrays.asList(liked.optString("gooded_by").split(",")).contains(owner)) {
                    liked.put("gooded_by", liked.optString("gooded_by") + "," + owner);
                    liked.put("goods", String.valueOf(parseInt(liked.optString("goods"), 0) + 1));
                }
                return ok(null);
            case "replies":
                return page(repliesTo(mine, true), params, shape);
            case "open":
                if (account == null) {
                    return fail(-3, "请先登录");
                }
                String mode = params.containsKey("open_mode") ? params.get("open_mode") : params.get("refresh_and_open");
                if (params.containsKey("open_mode") || "1".equals(mode)) {
                    account.put("is_open", mode);
                }
                // with the resume's job state, which the app asks to change when it is 4 (不考虑换工作)
                return ok(new JSONObject().put("job_state_id", resumeOf(account, false).getJSONObject("basic").optString("job_state_id")));
            case "fair_companies":
                // each company at the fair with its booth and the names and count of its open positions
                List<JSONObject> present = new ArrayList<>();
                for (JSONObject company : store.query(coll, params, mine)) {
                    StringBuilder names = new StringBuilder();
                    List<JSONObject> offered = openJobs(store.query("positions", java.util.Collections.singletonMap("company_id", company.optString("company_id")), null));
                    JSONObject stand = store.list("fairs").isEmpty() ? null : fairCompany(store.list("fairs").get(0), company.optString("company_id"));
                    for (JSONObject job : offered) {
                        names.append(names.length() == 0 ? "" : "、").append(job.optString("station"));
                    }
                    present.add(new JSONObject(company.toString()).put("service_scene_id", company.optString("company_id"))
                            .put("job_count", offered.size()).put("jobs", names.toString())
                            .put("booth_ids", stand == null ? "" : stand.optString("booth_ids")));
                }
                return page(present, params, shape);
            case "fair_jobs":
                // a fair company's open positions (service_scene_id; company_flag at the online fair)
                String hostId = first(params, "service_scene_id", "company_flag");
                JSONObject host = store.find("companies", "company_id", hostId);
                JSONObject hostJobs = page(openJobs(store.query(coll, java.util.Collections.singletonMap("company_id", hostId), null)), params, shape);
                hostJobs.getJSONObject("data").put("calling", host == null ? "" : host.optString("calling"))
                        .put("info", host == null ? "" : host.optString("introduce"));
                return hostJobs;
            case "fair_search":
                // the fair's open positions that hold the keyword, with each company's booth
                List<JSONObject> fairHits = openJobs(store.query(coll, params, null));
                java.util.Set<String> fairFirms = new java.util.HashSet<>();
                for (JSONObject hit : fairHits) {
                    fairFirms.add(hit.optString("company_id"));
                }
                JSONObject fairFound = page(fairHits, params, shape);
                JSONObject fairOf = store.list("fairs").isEmpty() ? new JSONObject() : store.list("fairs").get(0);
                fairFound.getJSONObject("page").put("page_companynum", String.valueOf(fairFirms.size()))
                        .put("page_alljobnum", String.valueOf(fairHits.size())).put("send_area", fairOf.optString("address"));
                return fairFound;
            case "school_home":
                // the seeded sections of the types asked for; type 5, the open positions, a page at a time
                List<JSONObject> sections = store.query(coll, params, null);
                if (Arrays.asList(first(params, "type").split(",")).contains("5")) {
                    sections.add(new JSONObject().put("type", "5")
                            .put("data", page(openJobs(store.list("positions")), params, "A").getJSONArray("data")));
                }
                return ok(new JSONArray(sections)).put("time", Store.now());
            case "fair_job":
                // a position of the online fair by its netfair_job_flag, while it is open
                List<JSONObject> fairJob = openJobs(store.query(coll, java.util.Collections.singletonMap("job_flag", first(params, idKey)), null));
                return first(params, idKey).isEmpty() || fairJob.isEmpty() ? fail(-1, "对不起，没找到您要的信息！") : ok(fairJob.get(0));
            case "remind":
            case "reminded":
                // a reminder of a stored record (a campus talk by sid), kept once per caller; the
                // record read back says whether the caller has one (has_remind)
                JSONObject talk = store.find(coll, idKey, params.get(idKey));
                Map<String, String> talkKey = java.util.Collections.singletonMap(idKey, first(params, idKey));
                boolean reminded = owner != null && !store.query(coll + "_reminds", talkKey, owner).isEmpty();
                if (talk == null) {
                    return fail(-1, "对不起，没找到您要的信息！");
                }
                if (op.equals("reminded")) {
                    return ok(new JSONObject(talk.toString()).put("has_remind", reminded ? "1" : "0"));
                }
                if (account == null) {
                    return fail(-3, "请先登录");
                }
                return reminded ? fail(-1, "您已添加过提醒") : ok(store.save(coll + "_reminds", "remind_id", talkKey, owner));
            case "scan":
                // a scanned code must be one the store knows: a fair's admission code (sqr_type 1)
                // admits the caller once and answers the ticket
                JSONObject scanned = store.find(coll, "code_string", first(params, "code_string"));
                if (scanned == null || account == null) {
                    return scanned == null ? fail(-1, "无效的二维码") : fail(-3, "请先登录");
                }
                Map<String, String> admit = java.util.Collections.singletonMap("code_string", scanned.getString("code_string"));
                if (store.query("admissions", admit, owner).isEmpty()) {
                    store.save("admissions", "admission_id", admit, owner);
                }
                return ok(new JSONObject(scanned.toString()).put("person_name", account.optString("user_name"))
                        .put("need_save_resume", store.find("resumes", "person_id", owner) == null ? "1" : "0"));
            case "sqrcode":
                // a computer's login code (ssid of its sqrcode_type) that the caller confirms once
                JSONObject waiting = store.find(coll, "ssid", first(params, "ssid"));
                if (account == null) {
                    return fail(-3, "请先登录");
                }
                if (waiting == null || waiting.has("person_id") || !waiting.optString("sqrcode_type").equals(params.get("sqrcode_type"))) {
                    return fail(-1, "二维码已失效，请刷新后重新扫描");
                }
                return ok(waiting.put("person_id", owner).put("handle", first(params, "handle")));
            case "rent":
                // a listing keeps the contact phone once its SMS code was right, and its source (个人/中介) as the
                // seeker's identity; the seeker's rental profile (rend_data) lists the phones so checked
                if (account == null) {
                    return fail(-3, "请先登录");
                }
                JSONArray phones = account.has("rent_phones") ? account.getJSONArray("rent_phones") : new JSONArray();
                if ("1".equals(params.get("link_mobile_is_vali"))) {
                    if (!checkSms(first(params, "link_mobile"), params.remove("vcode"))) {
                        return fail(2, "验证码错误");
                    }
                    account.put("rent_phones", phones.put(params.get("link_mobile")));
                }
                params.remove("vcode");
                account.put("recruit_type", first(params, "recruit_type"));
                params.put("agent_type", first(params, "recruit_type")); // the source as the list's filter names it
                // the landlord as the detail's chat and owner fields name it
                params.put("person_id", account.getString("person_id"));
                params.put("rent_qcloud_identifier", "p" + account.getString("person_id"));
                params.put("person_user_name", account.optString("user_name"));
                boolean edit = !first(params, idKey).isEmpty();
                JSONObject house = store.save(coll, idKey, params, owner);
                JSONObject published = new JSONObject(house.toString()).put("rend_data", rentData(account));
                return ok(edit ? published.put("put_data", rentOut(house, owner)) : published); // put_data: the row as the list shows it
            case "rentdel":
                // a deleted listing is kept, marked deleted, for its owner's 已删除 tab; the form reads the profile back
                JSONObject gone = store.find(coll, idKey, first(params, idKey));
                if (gone == null || !gone.optString("owner").equals(mine) || "1".equals(gone.optString("deleted"))) {
                    return fail(-1, "对不起，没找到您要的信息！");
                }
                gone.put("deleted", "1");
                return ok(new JSONObject().put("rend_data", rentData(account)));
            case "idcard":
                // is_check 1 reads the seeker's real-name data back; 0 keeps what the form sends; both with the profile
                if (account == null) {
                    return fail(-3, "请先登录");
                }
                if (!"1".equals(params.get("is_check"))) {
                    account.put("idcard", new JSONObject().put("user_name", params.get("user_name"))
                            .put("id_card", params.get("id_card")).put("idcard_src", params.get("idcard_src")));
                }
                return ok(new JSONObject(account.optString("idcard", "{}")).put("rend_data", rentData(account)));
            case "rents":
                // fee_id: the band of the monthly fee (1 under 500 ... 6 over 3000); type_id: the rooms (4 and more)
                int[] bounds = {0, 500, 1000, 1500, 2000, 3000, Integer.MAX_VALUE};
                int band = Math.min(parseInt(first(params, "fee_id"), 0), 6);
                int rooms = parseInt(first(params, "type_id"), 0);
                // sex: 1 不限 (any listing), 2 限女生, 3 限男生 (those listings and the ones open to all)
                String sexWanted = first(params, "sex");
                Map<String, String> rentFilter = new HashMap<>(params);
                rentFilter.remove("sex");
                rentFilter.remove("area_id", "0300"); // the area's 不限 in 重庆 and 成都, which the rental home shows as no choice
                rentFilter.remove("area_id", "1501");
                List<JSONObject> rents = new ArrayList<>();
                for (JSONObject offer : store.query(coll, rentFilter, mine)) {
                    int fee = parseInt(offer.optString("fee"), 0);
                    int room = parseInt(offer.optString("house_type_room"), 0);
                    boolean sexFits = sexWanted.isEmpty() || "1".equals(sexWanted) || parseInt(offer.optString("sex"), 1) <= 1
                            || sexWanted.equals(offer.optString("sex"));
                    if (sexFits && !"1".equals(offer.optString("deleted")) && (band <= 0 || fee >= bounds[band - 1] && fee < bounds[band]) && (rooms == 0 || room == rooms || rooms == 4 && room > 4)) {
                        rents.add(rentOut(offer, owner));
                    }
                }
                // the latest published or refreshed first
                rents.sort((a, b) -> b.optString("refresh_time").compareTo(a.optString("refresh_time")));
                JSONObject rentPage = page(rents, params, shape); // a logged-in caller's first page carries its profile
                return account == null || rentPage.getJSONObject("page").getInt("page_pageno") > 1 ? rentPage : rentPage.put("rend_data", rentData(account));
            case "landlord":
                // a landlord's listings (person_id), else the caller's own: get_type 1 those shown, 3 the caller's
                // deleted ones; none fails review here, so get_type 2 is empty
                String landlord = first(params, "person_id").isEmpty() ? owner : params.get("person_id");
                if (landlord == null) {
                    return fail(-3, "请先登录");
                }
                String getType = first(params, "get_type");
                List<JSONObject> landlordRents = new ArrayList<>();
                if (getType.isEmpty() || "1".equals(getType) || "3".equals(getType) && landlord.equals(owner)) {
                    for (JSONObject offer : rentsOf(landlord, "3".equals(getType))) {
                        landlordRents.add(rentOut(offer, owner));
                    }
                }
                landlordRents.sort((a, b) -> b.optString("refresh_time").compareTo(a.optString("refresh_time")));
                return page(landlordRents, params, shape);
            case "rentdesc":
                JSONObject rentOf = store.find(coll, idKey, params.get(idKey));
                if (rentOf == null || "1".equals(rentOf.optString("deleted"))) {
                    return fail(-1, "对不起，没找到您要的信息！");
                }
                rentOf.put("visit_count", String.valueOf(parseInt(rentOf.optString("visit_count"), 0) + 1));
                return ok(rentOut(rentOf, owner));
            case "rentfavs":
                // the caller's favourite listings, as the list shows them
                List<JSONObject> favRents = new ArrayList<>();
                for (JSONObject fav : store.query(coll, new HashMap<>(), mine)) {
                    JSONObject favRent = store.find("rents", "out_flag", fav.optString("out_flag"));
                    if (favRent != null && !"1".equals(favRent.optString("deleted"))) {
                        favRents.add(rentOut(favRent, owner));
                    }
                }
                return page(favRents, params, shape);
            case "refresh":
                // the caller's own record moves up as if published now
                List<JSONObject> refreshed = store.query(coll, java.util.Collections.singletonMap(idKey, first(params, idKey)), mine);
                if (first(params, idKey).isEmpty() || refreshed.isEmpty()) {
                    return fail(-1, "对不起，没找到您要的信息！");
                }
                return ok(refreshed.get(0).put("refresh_time", Store.now()));
            case "keyword":
                // the keyword blocked is the record itself here, not a search word
                if (account == null) {
                    return fail(-3, "请先登录");
                }
                return ok(store.save(coll, idKey, params, owner).put("keyword", first(params, "keyword")));
            case "weixin":
                // WeChat notifications: bound on the WeChat side through the bind page, unbound here
                if (account == null) {
                    return fail(-3, "请先登录");
                }
                if (api.startsWith("unbind")) {
                    account.put("weixin_bound", false);
                }
                return ok(new JSONObject().put("status", account.optBoolean("weixin_bound"))
                        .put("weixin_bind_path", weixinBindImage(owner)));
            case "job_state":
                JSONObject stateOf = account == null ? null : store.find("resumes", "person_id", account.getString("person_id"));
                if (stateOf == null) {
                    return fail(-1, "请先创建简历");
                }
                stateOf.getJSONObject("basic").put("job_state_id", params.get("job_state_id"))
                        .put("job_state_text", codeName("15", params.get("job_state_id"), ""));
                return ok(null);
            case "password":
                if (account == null) {
                    return fail(-3, "请先登录");
                }
                if (!account.optString("pwd").equals(params.get("oldpwd"))) {
                    return fail(-1, "原密码错误");
                }
                account.put("pwd", params.get("newpwd"));
                return ok(null);
            case "list":
                if ("0".equals(params.get("course_attr"))) {
                    params.remove("course_attr"); // the all-courses tab
                }
                if (api.equals("query_company_position") || api.equals("get_chat_jobs")) {
                    // a company's positions, listed by company: the job (and its names) that the app sends along is the current one
                    params.keySet().removeAll(Arrays.asList("job_flag", "job_id", "job_name", "company_name"));
                }
                List<JSONObject> listed = store.query(coll, params, mine);
                if (seeker && coll.equals("invites")) {
                    listed.removeIf(invite -> !invite.optString("person_id").equals(String.valueOf(owner))); // the caller's own invitations
                }
                if ((seeker || api.equals("get_chat_jobs")) && coll.equals("positions")) {
                    listed.removeIf(job -> !"1".equals(job.optString("job_state", "1"))); // seekers and the chat's choice see open positions only
                    listed.removeIf(job -> unliked(job, owner));
                }
                return coll.equals("downloads") ? resumePage(listed, params, shape) : page(listed, params, shape);
            case "companies":
                List<JSONObject> firms = new ArrayList<>();
                // one company is looked up by its flag or id, whatever other keys the app sends along
                JSONObject byFlag = store.find(coll, "company_flag", params.get("company_flag"));
                byFlag = byFlag == null ? store.find(coll, "company_id", params.get("company_id")) : byFlag;
                for (JSONObject firm : shape.equals("O") && byFlag != null ? java.util.Collections.singletonList(byFlag) : store.query(coll, params, null)) {
                    firms.add(companyOut(firm, owner));
                }
                if (shape.equals("O")) {
                    return firms.isEmpty() ? fail(-1, "对不起，没找到您要的信息！") : ok(showcase(firms.get(0)));
                }
                return page(firms, params, shape);
            case "tabs":
                // the recruiter home's positions, each with its work address and point (its own, else its company's)
                List<JSONObject> tabs = new ArrayList<>();
                for (JSONObject job : store.query(coll, params, mine)) {
                    JSONObject at = job.has("map_x") ? job : store.find("companies", "company_id", job.optString("company_id"));
                    at = at == null ? new JSONObject() : at;
                    tabs.add(new JSONObject(job.toString()).put("address_info", at.optString("address"))
                            .put("short_address", at.optString("address")).put("map_x", at.optString("map_x")).put("map_y", at.optString("map_y")));
                }
                return page(tabs, params, shape);
            case "follow":
                // one record per caller and company: following again replaces it, status 0 drops it
                store.delete(coll, "company_flag", params, owner);
                return "0".equals(params.get("status")) ? ok(null) : ok(store.save(coll, idKey, params, owner));
            case "hints":
                // open job titles holding the word, then one row for the companies that hold it
                String word = first(params, "keyword");
                JSONArray hints = new JSONArray();
                List<String> titles = new ArrayList<>();
                for (JSONObject job : openPositions(new HashMap<>())) {
                    String title = job.optString("station");
                    if (!word.isEmpty() && title.contains(word) && !titles.contains(title)) {
                        titles.add(title);
                        hints.put(new JSONObject().put("name", title).put("type", "1").put("num", "1"));
                    }
                }
                int firmCount = store.query("companies", java.util.Collections.singletonMap("keyword", word), null).size();
                if (!word.isEmpty() && firmCount > 0) {
                    hints.put(new JSONObject().put("name", word).put("type", "2").put("num", String.valueOf(firmCount)));
                }
                return ok(hints);
            case "similar":
                // open positions; the job detail's 该公司同类职位 only those of the job's company
                List<JSONObject> alike = new ArrayList<>();
                JSONObject similarOf = store.find(coll, "job_flag", params.get("job_flag"));
                for (JSONObject job : store.query(coll, new HashMap<>(), null)) {
                    if (!job.optString("job_flag").equals(params.get("job_flag")) && "1".equals(job.optString("job_state", "1"))
                            && (!api.equals("job_detail_similar") || similarOf != null && similarOf.optString("company_id").equals(job.optString("company_id")))) {
                        alike.add(job);
                    }
                }
                return page(alike, params, shape);
            case "deliver":
                // the job detail goes on to recommend other open positions when there are any; a closed job takes none
                JSONObject closedJob = store.find("positions", "job_flag", params.get("job_flag"));
                if (closedJob != null && !"1".equals(closedJob.optString("job_state", "1"))) {
                    return fail(-1, "该职位已停止招聘");
                }
                JSONObject application = new JSONObject(store.save(coll, idKey, params, owner).toString());
                boolean others = false;
                for (JSONObject job : store.query("positions", new HashMap<>(), null)) {
                    others |= !job.optString("job_flag").equals(params.get("job_flag")) && "1".equals(job.optString("job_state", "1"));
                }
                return ok(application.put("need_recommend_jobs", others ? "1" : "0"));
            case "batch":
                // one application per job of job_flags; a job the caller already applied to, or a closed one, fails
                JSONArray delivered = new JSONArray();
                JSONArray refused = new JSONArray();
                for (String flag : first(params, "job_flags").split(",")) {
                    if (flag.isEmpty()) {
                        continue;
                    }
                    if (!store.query(coll, java.util.Collections.singletonMap("job_flag", flag), owner).isEmpty()) {
                        refused.put(new JSONObject().put("job_flag", flag).put("fail_msg", "您已投递过该职位"));
                        continue;
                    }
                    JSONObject batchJob = store.find("positions", "job_flag", flag);
                    if (batchJob != null && !"1".equals(batchJob.optString("job_state", "1"))) {
                        refused.put(new JSONObject().put("job_flag", flag).put("fail_msg", "该职位已停止招聘"));
                        continue;
                    }
                    Map<String, String> one = new HashMap<>(params);
                    one.remove("job_flags");
                    one.put("job_flag", flag);
                    store.save(coll, idKey, one, owner);
                    delivered.put(flag);
                }
                return ok(new JSONObject().put("success_jobs", delivered).put("fail_jobs", refused)
                        .put("success_msg", delivered.length() > 0 ? "投递成功" : ""));
            case "bycompany":
                List<JSONObject> fitting = store.query(coll, params, mine);
                fitting.removeIf(one -> !jobFits(one, params) || !"1".equals(one.optString("job_state", "1"))); // open positions only
                JSONObject grouped = page(byCompany(fitting), params, shape);
                grouped.getJSONObject("page").put("page_totalnum", fitting.size()); // paged by company, counted in positions (约N个职位)
                return grouped;
            case "job":
                List<JSONObject> jobs = store.query(coll, params, mine);
                if (jobs.isEmpty()) {
                    return fail(-1, "对不起，没找到您要的信息！");
                }
                // the job with its company's fields, working at the company's address unless it names its own
                JSONObject job = new JSONObject(jobs.get(0).toString());
                JSONObject firm = store.find("companies", "company_id", job.optString("company_id"));
                for (Iterator<String> it = firm == null ? new JSONObject().keys() : firm.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (!job.has(key) || key.equals("address") && job.optString(key).isEmpty()) {
                        job.put(key, firm.get(key));
                    }
                }
                // the HR who posted it is the chat's other side; only an open position can be applied to or chatted on
                JSONObject poster = hrOf("company_id", job.optString("company_id"));
                String posterId = poster.optString("account_id");
                // the caller can apply unless it already has
                boolean applied = false;
                for (JSONObject apply : owner == null ? new ArrayList<JSONObject>() : store.query("applies", new HashMap<>(), owner)) {
                    applied |= job.optString("job_flag").equals(apply.optString("job_flag", apply.optString("job_id")));
                }
                // 类似职位: the other open positions of its job family (the first two digits of its jobsort, as suits reads it)
                String family = job.optString("jobsort").length() < 2 ? null : job.optString("jobsort").substring(0, 2);
                JSONArray alikeJobs = new JSONArray();
                for (JSONObject other : openPositions(new HashMap<>())) {
                    if (family != null && other.optString("jobsort").startsWith(family) && !other.optString("job_flag").equals(job.optString("job_flag"))
                            && !unliked(other, owner)) {
                        alikeJobs.put(other);
                    }
                }
                return ok(job.put("add_info", job.optString("add_info", job.optString("address")))
                        .put("account_info", poster).put("account_id", posterId)
                        .put("allow_online_talk", posterId.isEmpty() ? "0" : "1")
                        .put("job_qcloud_identifier", posterId.isEmpty() ? "" : "c" + posterId)
                        .put("rong_user_name", poster.optString("user_name")).put("rong_photo", poster.optString("account_photo"))
                        .put("effect_status", "1".equals(job.optString("job_state", "1")) ? 1 : 0)
                        .put("can_apply", applied ? 0 : 1)
                        .put("similar_job_list", alikeJobs)
                        .put("share_url", baseUrl + "/share/?apiname=job_share&job_flag=" + job.optString("job_flag") + "&sid=" + (owner == null ? "0" : owner))
                        .put("msg_template_content", autoGreeting(account, true, job.optString("company_id"), owner))
                        .put("is_not_interested", unliked(job, owner) ? "1" : "0"));
            case "hr":
                JSONObject hr = hrOf("account_id", first(params, "account_id"));
                if (hr == null) {
                    return fail(-1, "对不起，没找到您要的信息！");
                }
                JSONObject hrPage = page(openPositions(java.util.Collections.singletonMap("company_id",
                        hr.getString("company_id"))), params, shape);
                hrPage.getJSONObject("data").put("account_info", hr);
                return hrPage;
            case "chatbase":
                // the candidate of a recruiter's chat (IM id p<person_id>): the resume, the chat's position and the report reasons
                JSONObject cand = store.find("resumes", "person_id", first(params, "person_account_id").replaceFirst("^p", ""));
                if (cand == null) {
                    return ok(new JSONObject());
                }
                JSONObject chatJob = store.find("positions", "job_id", params.get("job_id"));
                noteChat(params.get("company_id"), cand.optString("person_id"), first(params, "job_id"), "company");
                return ok(new JSONObject().put("resume_id", cand.getString("resume_id"))
                        .put("user_name", cand.optJSONObject("basic") == null ? "" : cand.getJSONObject("basic").optString("user_name"))
                        .put("station", chatJob == null ? "" : chatJob.optString("station"))
                        .put("report_list", reportReasons())
                        .put("is_report", store.query("resume_reports", java.util.Collections.singletonMap("resume_id",
                                cand.getString("resume_id")), owner).isEmpty() ? "0" : "1"));
            case "fastinfo":
                JSONArray hrs = new JSONArray();
                for (String imId : first(params, "account_ids").split(",")) {
                    JSONObject one = imId.isEmpty() ? null : hrOf("account_id", imId.replaceFirst("^c", ""));
                    if (one != null) {
                        hrs.put(one.put("wangyi_account", imId));
                    }
                }
                return ok(hrs);
            case "phrases":
                // a recruiter's two greeting phrases and auto-greeting switch (type 1 rewrites a phrase, 2 makes
                // one the default, 3 sets is_auto); the seeker's phrases stay a list of records
                if (seeker) {
                    if ("3".equals(params.get("type")) && account != null) {
                        account.put("is_auto", params.get("is_auto")); // the seeker's auto-greeting switch
                        return ok(null);
                    }
                    if ("2".equals(params.get("type")) && account != null) { // the named phrase becomes the default
                        for (JSONObject phrase : store.query(coll, java.util.Collections.emptyMap(), owner)) {
                            phrase.put("is_default", phrase.optString("id").equals(params.get("id")) ? "1" : "0");
                        }
                        return ok(null);
                    }
                    if (params.containsKey("type")) {
                        return ok(store.save(coll, idKey, params, owner));
                    }
                    JSONObject phrases = page(store.query(coll, params, String.valueOf(owner)), params, shape);
                    phrases.getJSONObject("page").put("is_auto", account == null ? "0" : account.optString("is_auto", "0"));
                    return phrases;
                }
                if (account == null) {
                    return fail(-3, "请先登录");
                }
                List<JSONObject> greetings = store.query("person_phrases", java.util.Collections.emptyMap(), owner);
                // an account that has none yet (one registered in the app) starts with the seed's two, the first the default
                for (String text : greetings.isEmpty() ? new String[]{"您好，看了您的简历，方便聊聊吗？", "您好，我们正在招聘，欢迎投递简历。"} : new String[0]) {
                    greetings.add(new JSONObject().put("id", store.newId()).put("owner", owner).put("content", text).put("is_default", greetings.isEmpty() ? "1" : "0"));
                    store.list("person_phrases").add(greetings.get(greetings.size() - 1));
                }
                String phraseType = first(params, "type");
                if (phraseType.equals("3")) {
                    account.put("is_auto", params.get("is_auto"));
                }
                for (JSONObject greeting : greetings) {
                    boolean named = greeting.optString("id").equals(params.get("id"));
                    if (phraseType.equals("1") && named) {
                        greeting.put("content", params.get("content"));
                    } else if (phraseType.equals("2")) {
                        greeting.put("is_default", named ? "1" : "0");
                    }
                }
                return ok(new JSONObject().put("is_auto", account.optString("is_auto", "0")).put("list", new JSONArray(greetings)));
            case "hrset":
                if (first(params, "account_id").isEmpty()) {
                    // all the caller's chat settings, one per HR; a later save overrides an earlier one
                    Map<String, JSONObject> sets = new java.util.LinkedHashMap<>();
                    for (JSONObject saved : store.query(coll, params, owner)) {
                        JSONObject set = sets.computeIfAbsent(saved.optString("account_id"), k -> new JSONObject());
                        for (Iterator<String> it = saved.keys(); it.hasNext(); ) {
                            String field = it.next();
                            set.put(field, saved.get(field));
                        }
                    }
                    return ok(new JSONArray(sets.values()));
                }
                // the HR of a chat (IM id c<account_id>) with all the settings the caller saved for it
                JSONObject hrSet = hrOf("account_id", first(params, "account_id").replaceFirst("^c", ""));
                hrSet = hrSet == null ? new JSONObject() : hrSet;
                // labels are records of their own: the ones on this HR, and all the caller's label names
                JSONArray hrTags = new JSONArray();
                Map<String, JSONObject> allTags = new java.util.LinkedHashMap<>();
                for (JSONObject tag : store.query(coll, java.util.Collections.emptyMap(), owner)) {
                    if (tag.has("tag_name")) {
                        allTags.putIfAbsent(tag.optString("tag_name"), tag);
                    }
                }
                hrSet.put("person_all_tag", new JSONArray(allTags.values())).put("person_to_account_tag", hrTags);
                for (JSONObject saved : store.query(coll, params, owner)) {
                    if (saved.has("tag_name")) {
                        hrTags.put(saved);
                        continue;
                    }
                    for (java.util.Iterator<String> it = saved.keys(); it.hasNext(); ) {
                        String field = it.next();
                        if (!field.equals("account_id") && !field.equals("user_name")) { // the HR's own, not the saver's
                            hrSet.put(field, saved.get(field));
                        }
                    }
                }
                return ok(hrSet);
            case "chatinfo":
                // a seeker's chat with an HR (IM id c<account_id>): the chat's position and company, both phones and
                // WeChat ids, and the exchange state: 2 until the seeker writes (chat_status 1), 1 once an exchange was
                // asked for; the HR's phone or WeChat once the seeker accepted its exchange
                JSONObject hrAccount = store.find("accounts", "account_id", first(params, "account_id").replaceFirst("^c", ""));
                JSONObject chatPos = store.find("positions", "job_id", params.get("job_id"));
                if (hrAccount != null && owner != null) {
                    noteChat(hrAccount.optString("company_id"), owner, first(params, "job_id"), "person");
                }
                if (chatPos == null && hrAccount != null) {
                    chatPos = store.find("positions", "company_id", hrAccount.optString("company_id"));
                }
                JSONObject chatInfo = new JSONObject(chatPos == null ? "{}" : chatPos.toString()).put("chat_status", "1")
                        .put("account_station", hrAccount == null ? "" : hrAccount.optString("station"))
                        .put("mobile_phone", account == null ? "" : account.optString("mobile_phone"));
                Map<String, String> pair = new HashMap<>();
                pair.put("account_id", first(params, "account_id"));
                List<JSONObject> asked = store.query(coll, pair, owner);
                asked.removeIf(one -> !one.optString("account_id").equals(pair.get("account_id"))); // this HR's only
                chatInfo.put("communicate_state", asked.isEmpty() ? "2" : "1");
                for (JSONObject one : asked) {
                    if ("1".equals(one.optString("exchange_status")) && hrAccount != null) {
                        boolean weixin = one.optString("chat_type").matches("8|14");
                        chatInfo.put(weixin ? "account_weixin" : "account_mobile_phone", contact(one, false, weixin));
                    }
                }
                boolean chatApplied = false; // the caller applied to the chat's position (发简历 here or 投递 on the job): 已投递
                for (JSONObject apply : chatPos == null || owner == null ? new ArrayList<JSONObject>() : store.query("applies", new HashMap<>(), owner)) {
                    chatApplied |= chatPos.optString("job_flag").equals(apply.optString("job_flag"));
                }
                chatInfo.put("is_applied", chatApplied ? "1" : "0");
                List<JSONObject> wx = store.query("weixin", java.util.Collections.emptyMap(), owner);
                chatInfo.put("wx_bind_status", account != null && account.optBoolean("weixin_bound") ? "1" : "0")
                        .put("weixin_bind_path", owner == null ? "" : weixinBindImage(owner)); // the push tip's 开启
                return ok(chatInfo.put("weixin_account", wx.isEmpty() ? "" : wx.get(wx.size() - 1).optString("weixin_account")));
            case "resumevisits":
            case "interested":
                // the companies that viewed the caller's resume (newest first), or one open position of each
                // recruiter that keeps the caller's resume among its favourites, with that recruiter
                if (account == null) {
                    return fail(-3, "请先登录");
                }
                JSONObject ownResume = store.find("resumes", "person_id", owner);
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject mark : store.list(coll)) {
                    boolean ofMine = op.equals("resumevisits") ? owner.equals(mark.optString("person_id"))
                            : ownResume != null && ownResume.optString("resume_id").equals(mark.optString("resume_id"));
                    JSONObject viewer = ofMine ? store.find("companies", "company_id", mark.optString("company_id")) : null;
                    if (viewer != null && op.equals("resumevisits")) {
                        rows.add(0, new JSONObject(viewer.toString()).put("visit_time", mark.optString("visit_time")));
                    } else if (viewer != null) {
                        Map<String, String> openOf = new HashMap<>();
                        openOf.put("company_id", viewer.optString("company_id"));
                        openOf.put("job_state", "1");
                        List<JSONObject> jobsOf = store.query("positions", openOf, null);
                        JSONObject keeper = hrOf("account_id", mark.optString("owner"));
                        if (!jobsOf.isEmpty() && keeper != null) {
                            rows.add(new JSONObject(jobsOf.get(0).toString()).put("account_id", keeper.getString("account_id"))
                                    .put("user_name", keeper.optString("user_name")).put("hr_station", keeper.optString("station"))
                                    .put("head_photo", keeper.optString("head_photo")));
                        }
                    }
                }
                JSONObject marks = page(rows, params, shape);
                marks.getJSONObject("page").put("open_mode", account.optString("is_open", "1")).put("is_today_refresh", "1");
                return marks;
            case "notice":
                // the invitations to the caller not answered yet (no result)
                List<JSONObject> open = new ArrayList<>();
                for (JSONObject invite : store.list(coll)) {
                    if (owner != null && owner.equals(invite.optString("person_id")) && invite.optString("result").isEmpty()) {
                        open.add(invite);
                    }
                }
                return ok(new JSONObject().put("invites", new JSONArray(open)).put("total_num", open.size()));
            case "chatfilter":
                // the seeker's conversation filter: kept on its account, read back with the codes' names
                if (account == null) {
                    return fail(-3, "请先登录");
                }
                if (api.startsWith("set")) {
                    account.put("chat_filter", new JSONObject().put("calling_ids", first(params, "calling_ids"))
                            .put("jobsort_ids", first(params, "jobsort_ids")).put("min_salary", first(params, "min_salary")));
                    return ok(null);
                }
                JSONObject filter = account.has("chat_filter") ? account.getJSONObject("chat_filter") : new JSONObject();
                return ok(new JSONObject().put("min_salary", filter.optString("min_salary"))
                        .put("callings", named(filter.optString("calling_ids"), store.codes.optJSONArray("calling_data"), ""))
                        .put("jobsorts", named(filter.optString("jobsort_ids"), store.codes.optJSONArray("jobsort_data"), "")));
            case "taggroups":
                // the caller's labels, each with the HRs it is on
                Map<String, JSONObject> groups = new java.util.LinkedHashMap<>();
                for (JSONObject tag : store.query(coll, java.util.Collections.emptyMap(), owner)) {
                    JSONObject tagged = tag.has("tag_name") ? hrOf("account_id", tag.optString("account_id").replaceFirst("^c", "")) : null;
                    if (tagged != null) {
                        JSONObject company = store.find("companies", "company_id", tagged.optString("company_id"));
                        JSONObject group = groups.get(tag.optString("tag_name"));
                        if (group == null) {
                            group = new JSONObject().put("tag_name", tag.optString("tag_name")).put("account_list", new JSONArray());
                            groups.put(tag.optString("tag_name"), group);
                        }
                        group.getJSONArray("account_list").put(tagged.put("wangyi_account", tag.optString("account_id"))
                                .put("company_shortname", company == null ? "" : company.optString("company_shortname")));
                    }
                }
                return ok(new JSONArray(groups.values()));
            case "home":
                return ok(homeData(first(params, "type"), account));
            case "recommend":
                // the open positions of the tab's categories (jobsort_ids), else of the resume's intention
                JSONObject intent = account == null ? null : store.find("resumes", "person_id", account.getString("person_id"));
                List<String> sorts = new ArrayList<>();
                for (String code : first(params, "jobsort_ids").split(",")) {
                    if (!code.isEmpty()) {
                        sorts.add(code);
                    }
                }
                JSONArray wanted = intent == null ? null : intent.getJSONObject("expect").optJSONArray("jobsorts");
                for (int i = 0; sorts.isEmpty() && wanted != null && i < wanted.length(); i++) {
                    sorts.add(wanted.getJSONObject(i).optString("code"));
                }
                List<JSONObject> picked = new ArrayList<>();
                for (JSONObject offer : store.list(coll)) {
                    boolean fits = sorts.isEmpty();
                    for (String code : sorts) {
                        fits |= offer.optString("jobsort").startsWith(code) || offer.optString("station").contains(code);
                    }
                    if (fits && "1".equals(offer.optString("job_state", "1")) && !unliked(offer, owner) && jobFits(offer, params)) {
                        picked.add(offer);
                    }
                }
                if ("2".equals(params.get("sort_type"))) { // 附近: from the point chosen
                    byDistance(picked, params, near -> near.has("map_x") ? near : store.find("companies", "company_id", near.optString("company_id")));
                }
                if ("1".equals(params.get("sort_type"))) { // 最新: the newest positions first
                    picked.sort((a, b) -> b.optString("add_time", b.optString("issue_time")).compareTo(a.optString("add_time", a.optString("issue_time"))));
                }
                JSONObject recommended = page(picked, params, shape);
                recommended.getJSONObject("page").put("spread_brand", advert("brand")).put("blue_advert", advert("blue"))
                        .put("create_resume_tip", resumeTip(owner == null ? null : store.find("resumes", "person_id", owner)).optString("create_resume_tip"))
                        .put("information_advert", new JSONArray(store.query("home_adverts",
                                java.util.Collections.singletonMap("place", "info"), null)));
                return recommended;
            case "once":
                // one record per caller and job: keeping it again replaces the earlier one
                while (store.delete(coll, "job_flag", params, owner)) {
                    continue;
                }
                return ok(store.save(coll, idKey, params, owner));
            case "unlike":
                // a hidden position (6), its company (4) or its industry (2); the seeker's lists leave them out
                JSONObject disliked = store.find("positions", "job_flag", params.get("job_flag"));
                disliked = disliked == null ? store.find("positions", "job_id", params.get("job_id")) : disliked;
                if (disliked == null) {
                    return fail(-1, "对不起，没找到您要的信息！");
                }
                params.put("job_flag", disliked.optString("job_flag"));
                return ok(store.save(coll, idKey, params, owner));
            case "keyed":
                // the records of the collection, each under its key; a link names the seeker that opens it
                JSONObject keyed = new JSONObject();
                for (JSONObject entry : store.list(coll)) {
                    keyed.put(entry.optString("key"), owner == null || !entry.has("link") ? entry
                            : new JSONObject(entry.toString()).put("link", entry.optString("link") + "&person_id=" + owner));
                }
                return ok(keyed);
            case "push":
                // notification switches per type (1 interviews, 5 system notices): "1" on, "2" off
                if (api.startsWith("set")) {
                    account.put("effect_" + first(params, "type"), first(params, "is_effect"));
                }
                return ok(new JSONObject().put("jobmsg_effect", account.optString("effect_1", "1"))
                        .put("recommend_effect", account.optString("effect_5", "1")).put("need_show_dialog", "0"));
            case "flag":
                // a setting kept on the caller's account: the values sent, else the api's own name
                Map<String, String> flags = new HashMap<>(params);
                flags.keySet().removeAll(Store.CONTROL);
                flags.remove("token");
                if (flags.isEmpty()) {
                    flags.put(api, "1");
                }
                for (Map.Entry<String, String> flag : flags.entrySet()) {
                    account.put(flag.getKey(), flag.getValue());
                }
                return ok(null);
            case "deliverytip":
                // the resume parts still missing, unless the caller closed the tip
                JSONObject tipped = resumeOf(account, false);
                boolean tipOn = !account.has("close_delivery_tip");
                String station = tipOn && tipped.getJSONObject("expect").optJSONArray("jobsorts").length() == 0 ? "1" : "0";
                String work = tipOn && tipped.getJSONArray("work").length() == 0 ? "1" : "0";
                String project = tipOn && tipped.getJSONArray("project").length() == 0 ? "1" : "0";
                String appraise = tipOn && tipped.getJSONArray("appraise").length() == 0 ? "1" : "0";
                String show = (station + work + project + appraise).contains("1") ? "1" : "0";
                return ok(new JSONObject().put("complete_resume_show", show).put("complete_resume_station", station)
                        .put("complete_resume_work", work).put("complete_resume_project", project)
                        .put("complete_resume_appraise", appraise).put("update_resume_show", show)
                        .put("update_resume_station", station).put("update_resume_work", work));
            case "close":
                // closes the caller's records of the id (a footprint row of the home list)
                List<JSONObject> closing = store.query(coll, java.util.Collections.singletonMap(idKey, first(params, idKey)), owner);
                if (closing.isEmpty()) {
                    return fail(-1, "对不起，没找到您要的信息！");
                }
                for (JSONObject one : closing) {
                    one.put("closed", "1");
                }
                return ok(null);
            case "blacklist":
                // the other side must be a known account; from the IM service's black lists: check_type 1 the
                // caller blocked it, 2 it blocked the caller, 3 both
                String other = first(params, "to_identifier");
                JSONObject known = other.startsWith("c") ? store.find("accounts", "account_id", other.substring(1))
                        : store.find("accounts", "person_id", other.replaceFirst("^p", ""));
                if (known == null) {
                    return fail(-1, "对不起，没找到您要的信息！");
                }
                String me = (seeker ? "p" : "c") + owner;
                boolean blocked = NimStore.getInstance().blackListOf(me).containsKey(other);
                boolean blockedBy = NimStore.getInstance().blackListOf(other).containsKey(me);
                return ok(new JSONObject().put("check_type", blocked ? blockedBy ? "3" : "1" : blockedBy ? "2" : "0"));
            case "imblack":
                // the caller's black list in the IM service, newest first, under the names the accounts registered
                List<JSONObject> blockedRows = new ArrayList<>();
                for (Map.Entry<String, Long> each : NimStore.getInstance().blackListOf((seeker ? "p" : "c") + owner).entrySet()) {
                    NimUserInfo user = NimStore.getInstance().getUserInfo(each.getKey());
                    blockedRows.add(0, new JSONObject().put("rong_id", each.getKey()).put("user_name", user == null ? each.getKey() : user.getName())
                            .put("photo", user == null ? "" : user.getAvatar())
                            .put("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(each.getValue())));
                }
                return page(blockedRows, params, shape);
            case "signconfirm":
                // the caller's accepted interviews of today not signed in yet, to confirm the sign-in
                List<JSONObject> toSign = new ArrayList<>();
                for (JSONObject invite : account == null ? new ArrayList<JSONObject>() : store.list(coll)) {
                    if (invite.optString("person_id").equals(owner) && "1".equals(invite.optString("result"))
                            && invite.optString("audition_time").startsWith(Store.now().substring(0, 10)) && !invite.has("is_sign")) {
                        toSign.add(invite);
                    }
                }
                return ok(new JSONArray(toSign));
            case "signin":
            case "ask":
                // the caller's accepted invitation: signing in on its day, asking its result after it
                JSONObject invitation = store.find(coll, "invite_id", params.get("invite_id"));
                if (invitation == null || !invitation.optString("person_id").equals(owner) || !"1".equals(invitation.optString("result"))) {
                    return fail(-1, "没有找到您接受的这场面试");
                }
                String day = invitation.optString("audition_time").split(" ")[0];
                String today = Store.now().substring(0, 10);
                if (op.equals("ask")) {
                    if (day.compareTo(today) >= 0) {
                        return fail(-1, "面试还没有结束");
                    }
                    invitation.put("is_ask", "1");
                    JSONObject hrOfInvite = hrOf("company_id", invitation.optString("company_id"));
                    return ok(new JSONObject().put("rong_id", hrOfInvite.has("account_id") ? "c" + hrOfInvite.getString("account_id") : ""));
                }
                if (!day.equals(today)) {
                    return fail(-1, "只能在面试当天签到");
                }
                if ("1".equals(invitation.optString("is_sign"))) {
                    return fail(-1, "您已签到");
                }
                invitation.put("is_sign", "1").put("sign_time", Store.now());
                return ok(null);
            case "audition":
                // the interview result the recruiter sets (value) is the invitation's status in the lists
                params.put("status", params.get("value"));
                return ok(store.save(coll, idKey, params, owner));
            case "workaddress":
                // the position's current work address (its own, else its company's), then the caller's saved ones
                List<JSONObject> places = store.query(coll, params, mine);
                JSONObject workJob = store.find("positions", "job_id", params.get("job_id"));
                JSONObject workAt = workJob == null || !workJob.optString("company_id").equals(params.get("company_id")) ? null
                        : workJob.has("map_x") ? workJob : store.find("companies", "company_id", workJob.optString("company_id"));
                if (workAt != null && !workAt.optString("address").isEmpty()) {
                    places.removeIf(place -> place.optString("address_info").equals(workAt.optString("address")));
                    places.add(0, new JSONObject().put("address_info", workAt.optString("address")).put("short_address", workAt.optString("address"))
                            .put("map_x", workAt.optString("map_x")).put("map_y", workAt.optString("map_y")));
                }
                return page(places, params, shape);
            case "rtc":
                return rtc(api, params, account, seeker);
            case "rtcapply":
                return account == null || !seeker ? fail(-3, "请先登录") : applyRtc(params, account);
            case "get":
                List<JSONObject> found = store.query(coll, params, mine);
                return ok(found.isEmpty() ? emptyData(shape) : found.get(0));
            case "save":
                return ok(store.save(coll, idKey, params, owner));
            case "delete":
                return store.delete(coll, idKey, params, mine) ? ok(null) : fail(-1, "对不起，没找到您要的信息！");
            case "page":
            case "spread_check":
            case "spread":
            case "showcase_delete":
            case "fairsigns":
            case "fairsign":
            case "eventsign":
            case "attend":
            case "confirm":
            case "pclogin":
            case "interview":
            case "exchange":
            case "callphone":
            case "related_company":
            case "related_person":
            case "notices":
                return recruiter(op, api, coll, idKey, params, account, shape);
            case "money":
            case "interaction":
            case "state":
            case "chatnote":
            case "chatrows":
            case "chatresume":
            case "linkway":
            case "notify":
            case "company_register":
            case "home_notice":
            case "rpm":
            case "hotwords":
            case "jobcard":
                return kept(op, api, coll, idKey, params, account, seeker);
            default:
                return ok(emptyData(shape));
        }
    }

    /**
     * The recruiter's position lists: get_type 0 recruiting, 1 ended, 2 failed review (job_state 1, 2
     * and 3), with the count of each; every row carries its applications and promotion (spread_data).
     */
    private JSONObject jobs(Map<String, String> params, String shape) throws JSONException {
        int[] counts = new int[3];
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject job : store.query("positions", java.util.Collections.singletonMap("company_id", params.get("company_id")), null)) {
            int type = Math.max(0, Math.min(2, parseInt(job.optString("job_state"), 1) - 1));
            counts[type]++;
            int waiting = 0;
            int unread = 0;
            for (JSONObject apply : store.list("applies")) {
                boolean open = apply.optString("job_id").equals(job.optString("job_id")) && apply.optString("reply_state", "-").equals("-");
                waiting += open ? 1 : 0;
                unread += open && !apply.has("is_read") ? 1 : 0;
            }
            job.put("no_reply_num", String.valueOf(waiting)).put("applyNotReadCount", String.valueOf(unread));
            if (!job.has("spread_data")) {
                job.put("spread_data", new JSONObject().put("spread_id", "").put("spread_string", ""));
            }
            shareData(job);
            if (String.valueOf(type).equals(first(params, "get_type").isEmpty() ? "0" : params.get("get_type"))) {
                shown.add(job);
            }
        }
        JSONObject reply = page(shown, params, shape);
        reply.getJSONObject("data").put("pub_count", counts[0]).put("stop_count", counts[1]).put("not_pass_count", counts[2])
                .put("select_account_list", new JSONArray());
        return reply;
    }

    /** Whether the caller hid this position, its company (code 4) or its industry (code 2) with set_unlike. */
    private boolean unliked(JSONObject job, String owner) {
        if (owner == null) {
            return false;
        }
        for (JSONObject hidden : store.query("unlikes", new HashMap<>(), owner)) {
            JSONObject of = store.find("positions", "job_flag", hidden.optString("job_flag"));
            List<String> codes = Arrays.asList(hidden.optString("code").split(","));
            if (of != null && (of.optString("job_flag").equals(job.optString("job_flag")) && codes.contains("6")
                    || of.optString("company_id").equals(job.optString("company_id")) && codes.contains("4")
                    || of.optString("calling").equals(job.optString("calling")) && codes.contains("2"))) {
                return true;
            }
        }
        return false;
    }

    /** The first home advert of a place (banner, blue, brand, info), or an empty one. */
    private JSONObject advert(String place) {
        List<JSONObject> ads = store.query("home_adverts", java.util.Collections.singletonMap("place", place), null);
        return ads.isEmpty() ? new JSONObject() : ads.get(0);
    }

    /**
     * home_data: one block per requested type: 1 the caller's resume state (intention tabs, interviews to
     * sign in today or tomorrow, past ones to ask about), 5 the banners, 9 the intention for the guide,
     * 13 the accepted interviews still to come.
     */
    private JSONArray homeData(String types, JSONObject account) throws JSONException {
        JSONArray blocks = new JSONArray();
        List<String> wanted = Arrays.asList(types.split(","));
        JSONObject resume = account == null ? null : store.find("resumes", "person_id", account.getString("person_id"));
        JSONObject expect = resume == null ? new JSONObject() : resume.getJSONObject("expect");
        JSONArray sorts = expect.optJSONArray("jobsorts") == null ? new JSONArray() : expect.getJSONArray("jobsorts");
        JSONArray schedule = new JSONArray();
        JSONArray ask = new JSONArray();
        JSONArray coming = new JSONArray();
        String today = Store.now().substring(0, 10);
        String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        for (JSONObject invite : account == null ? new ArrayList<JSONObject>() : store.list("invites")) {
            String[] time = (invite.optString("audition_time") + " ").split(" ");
            if (!invite.optString("person_id").equals(account.getString("person_id")) || !"1".equals(invite.optString("result"))) {
                continue;
            }
            if (time[0].equals(today) || time[0].equals(tomorrow)) {
                schedule.put(new JSONObject(invite.toString()).put("audition_time_day", time[0].equals(today) ? "今天" : "明天")
                        .put("audition_time_hour", time.length > 1 ? time[1] : "").put("is_sign", invite.optString("is_sign", "0")));
            } else if (time[0].compareTo(today) < 0 && !invite.has("is_ask") && Arrays.asList("", "4").contains(invite.optString("status"))) {
                // the result is still pending: none set yet, or 4 (面试结果待定), as the recruiter's invite starts
                ask.put(new JSONObject().put("invite_id", invite.getString("invite_id"))
                        .put("title", invite.optString("company_name") + " " + invite.optString("station")));
            }
            if (time[0].compareTo(today) >= 0) {
                coming.put(invite);
            }
        }
        if (wanted.contains("1") && account != null) {
            blocks.put(new JSONObject().put("type", 1).put("data", new JSONObject().put("has_resume", resume != null)
                    .put("is_open", account.optString("is_open", "1")).put("no_resume_tip", resume == null)
                    .put("jobsort_data", sorts).put("recommend_show", true).put("user_name", account.optString("user_name"))
                    .put("invite_schedule", schedule).put("invite_ask", ask)));
        }
        if (wanted.contains("5")) {
            blocks.put(new JSONObject().put("type", 5).put("data", new JSONObject().put("data",
                    new JSONArray(store.query("home_adverts", java.util.Collections.singletonMap("place", "banner"), null)))));
        }
        if (wanted.contains("14") && account != null) {
            // the seeker's refused video-interview applications it has not been told of yet, told once
            List<JSONObject> refused = new ArrayList<>();
            for (JSONObject apply : store.list("rtc_invites")) {
                if (apply.optString("person_id").equals(account.getString("person_id"))
                        && "已拒绝".equals(apply.optString("status_name")) && !apply.has("refuse_told")) {
                    refused.add(apply.put("refuse_told", "1"));
                }
            }
            blocks.put(new JSONObject().put("type", 14).put("data", new JSONObject().put("show_tip", refused.isEmpty() ? "0" : "1")
                    .put("tip", refused.isEmpty() ? "" : refused.get(0).optString("company_name") + " 未通过您的视频面试申请")));
        }
        if (wanted.contains("9") && resume != null && sorts.length() > 0) {
            JSONObject basic = resume.getJSONObject("basic");
            List<String> codes = new ArrayList<>();
            for (int i = 0; i < sorts.length(); i++) {
                codes.add(sorts.getJSONObject(i).optString("code"));
            }
            JSONArray areas = expect.optJSONArray("areas");
            blocks.put(new JSONObject().put("type", 9).put("data", new JSONObject().put("degree_id", basic.optString("degree"))
                    .put("start_work", basic.optString("start_work", basic.optString("work_year")))
                    .put("salary_text", expect.optString("salary_text")).put("salary", expect.optString("salary"))
                    .put("jobsorts", sorts).put("jobsorts_code", String.join(",", codes))
                    .put("areas_code", areas == null || areas.length() == 0 ? "" : areas.getJSONObject(0).optString("code"))));
        }
        if (wanted.contains("13") && coming.length() > 0) {
            blocks.put(new JSONObject().put("type", 13).put("data", new JSONObject()
                    .put("station", coming.getJSONObject(0).optString("station")).put("job_num", String.valueOf(coming.length()))
                    .put("link", baseUrl + "/app/?apiname=invite_list").put("show_top", "1")));
        }
        return blocks;
    }

    /**
     * The recruiter's web pages (routes.txt op "page", fields name:label in the sixth column): GET
     * serves a plain form with the record's values, whose submit (POST with page_form) stores it.
     */
    private String formPage(java.net.URI uri, Map<String, String> params, String fallback) throws JSONException {
        if ("job_share".equals(params.get("apiname"))) {
            return jobSharePage(params, fallback);
        }
        String[] route = routes.get(first(params, "apiname"));
        if (route == null || route.length < 6) { // the pages: op page, and the invite page of an interview
            return fallback;
        }
        JSONObject account = store.find("accounts", "company_token", params.get("token"));
        JSONObject record = route[0].equals("register") ? new JSONObject().put("mobile_phone", first(params, "p_phone"))
                : account == null ? null : route[2].equals("accounts") ? account
                : route[2].equals("companies") ? store.find("companies", "company_id", account.optString("company_id"))
                : first(params, route[4]).isEmpty() ? new JSONObject() : store.find(route[2], route[4], params.get(route[4]));
        if (record == null || route[2].equals("positions") && record.has("company_id")
                && !record.optString("company_id").equals(account.optString("company_id"))) {
            return fallback.replace("</body>", "<p>" + (account == null ? "请先登录" : "对不起，没找到您要的信息！") + "</p></body>");
        }
        StringBuilder form = new StringBuilder("<form action=\"").append(esc(uri.getRawPath() + "?" + uri.getRawQuery()))
                .append("\" method=\"post\"><input type=\"hidden\" name=\"page_form\" value=\"1\">");
        if (route[2].equals("positions")) {
            form.append("<input type=\"hidden\" name=\"job_id\" value=\"").append(esc(record.optString("job_id"))).append("\">");
        }
        for (String[] field : pageFields(route[0])) {
            if (field.length > 3) { // a choice of the table's entries, the record's own chosen
                form.append("<p><label>").append(esc(field[1])).append(" <select name=\"").append(field[0]).append("\"><option value=\"\">请选择</option>");
                for (String[] choice : choices(field[2])) {
                    form.append("<option value=\"").append(esc(choice[0])).append(choice[0].equals(record.optString(field[0])) ? "\" selected>" : "\">")
                            .append(esc(choice[2])).append("</option>");
                }
                form.append("</select></label></p>");
                continue;
            }
            form.append("<p><label>").append(esc(field[1])).append(" <input name=\"").append(field[0]).append("\" value=\"")
                    .append(esc(record.optString(field[0]))).append("\"></label></p>");
        }
        return fallback.replace("</body>", form.append("<button type=\"submit\">提交</button></form></body>").toString());
    }

    /**
     * A shared job's page (its share_url): the position, and 打开APP, the link (scheme lorrera, as the
     * manifest's filter for WelcomeActivity) that carries what WelcomeActivity.handleDeepLink reads.
     */
    private String jobSharePage(Map<String, String> params, String fallback) {
        JSONObject job = store.find("positions", "job_flag", params.get("job_flag"));
        if (job == null) {
            return fallback.replace("</body>", "<p>对不起，没找到您要的信息！</p></body>");
        }
        String link = "lorrera://job?key=10&job_flag=" + job.optString("job_flag") + "&sid=" + first(params, "sid");
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(job.optString("station")) + "</title></head><body><h3>"
                + esc(job.optString("station")) + "</h3><p>" + esc(job.optString("company_name")) + " " + esc(job.optString("salary_text"))
                + "</p><p>" + esc(job.optString("description")) + "</p><a href=\"" + esc(link) + "\">打开APP</a></body></html>";
    }

    /** The fields of a page as routes.txt names them: {name, label}. */
    private List<String[]> pageFields(String api) {
        List<String[]> fields = new ArrayList<>();
        for (String field : routes.get(api)[5].split(",")) {
            fields.add(field.split(":"));
        }
        return fields;
    }

    /**
     * The choices of a page field, {code, name, label}: the last-level entries of the areas or of a get_all_code
     * table (labelled with their upper levels' names), else the app's options of a code type (OptionPickerHelper).
     */
    private List<String[]> choices(String table) throws JSONException {
        List<String[]> out = new ArrayList<>();
        JSONArray entries = table.equals("areas") ? store.areas : store.codes.optJSONArray(table);
        if (entries == null) {
            for (String[] option : com.app.lorrera.utils.OptionPickerHelper.getOptions(table)) {
                out.add(new String[]{option[0], option[1], option[1]});
            }
        }
        leaves(entries, "", out);
        return out;
    }

    private static void leaves(JSONArray table, String path, List<String[]> out) throws JSONException {
        for (int i = 0; table != null && i < table.length(); i++) {
            JSONObject entry = table.getJSONObject(i);
            JSONArray child = entry.optJSONArray("child");
            if (child == null || child.length() == 0) {
                out.add(new String[]{entry.optString("code"), entry.optString("name"), path + entry.optString("name")});
            }
            leaves(child, path + entry.optString("name") + " ", out);
        }
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * What a submitted page shows: on success its script hands the result to the app's JS bridge
     * (AndroidLocalInstance) as the app's page callbacks expect; else the message.
     */
    private String formReply(String api, Map<String, String> params, JSONObject reply) throws JSONException {
        String body;
        if (!reply.optBoolean("success")) {
            body = "<p>" + esc(reply.optString("msg")) + "</p><p><a href=\"javascript:history.back()\">返回修改</a></p>";
        } else {
            JSONObject data = reply.getJSONObject("data");
            String call = api.equals("pub_job")
                    ? "releasePosition(\"1\", " + JSONObject.quote(String.valueOf(data.optJSONArray("share_img_list"))) + ", \"\")"
                    : api.equals("register") ? "registerCompanySuccess(" + JSONObject.quote(first(params, "account_user_name"))
                    + ", " + JSONObject.quote(first(params, "password")) + ")" : "commonReturn(\"1\")";
            body = "<p>保存成功</p><script>" + (api.equals("apply_rtc_invite") ? "androidShare.goVideoInterviewResultList()"
                    : "AndroidLocalInstance." + call) + ";</script>";
        }
        return ("<html><head><meta charset=\"utf-8\"><title>" + api + "</title></head><body>" + body + "</body></html>")
                .replace("{server}", baseUrl);
    }

    /**
     * The seeker's video-interview hall (net_fair_center, opened with its person_id): each company with open positions,
     * its positions with a 申请视频面试 form (apply_rtc_invite), and a link to the seeker's applications; links call the app's
     * JS bridge (androidShare), the hall's sid is a company's service_scene_id.
     */
    private String hallPage(Map<String, String> params, String fallback) throws JSONException {
        JSONObject seeker = store.find("accounts", "person_id", params.get("person_id"));
        if (seeker == null) {
            return fallback.replace("</body>", "<p>请先登录</p></body>");
        }
        StringBuilder hall = new StringBuilder("<p><a href=\"javascript:androidShare.goVideoInterviewResultList()\">我的视频面试</a></p>");
        for (JSONObject firm : byCompany(openJobs(store.list("positions")))) {
            JSONArray jobs = firm.getJSONArray("data");
            String sid = jobs.getJSONObject(0).optString("service_scene_id");
            hall.append("<h4><a href=\"javascript:androidShare.goVideoInterviewCompanyDetailActivity('").append(esc(firm.optString("company_flag")))
                    .append("','").append(esc(sid)).append("')\">").append(esc(firm.optString("company_name"))).append("</a></h4>");
            for (int i = 0; i < jobs.length(); i++) {
                JSONObject job = jobs.getJSONObject(i);
                hall.append("<p><a href=\"javascript:androidShare.goVideoInterviewJobDetailActivity('").append(esc(job.optString("netfair_job_flag")))
                        .append("','").append(esc(sid)).append("')\">").append(esc(job.optString("job_name") + " " + job.optString("salary")))
                        .append("</a></p><form action=\"/app/?apiname=apply_rtc_invite&amp;job_flag=").append(esc(job.optString("job_flag")))
                        .append("\" method=\"post\"><input type=\"hidden\" name=\"page_form\" value=\"1\"><input type=\"hidden\" name=\"token\" value=\"")
                        .append(esc(seeker.optString("token"))).append("\"><button type=\"submit\">申请视频面试</button></form>");
            }
        }
        return fallback.replace(">net_fair_center<", ">视频面试<").replace("</body>", hall.append("</body>").toString());
    }

    /** apply_rtc_invite: the seeker's application for a video interview with an open position, once a position. */
    private JSONObject applyRtc(Map<String, String> params, JSONObject account) throws JSONException {
        JSONObject wanted = store.find("positions", "job_flag", params.get("job_flag"));
        List<JSONObject> jobs = openJobs(wanted == null ? new ArrayList<>() : java.util.Collections.singletonList(wanted));
        if (jobs.isEmpty()) {
            return fail(-1, "对不起，没找到您要的信息！");
        }
        JSONObject job = jobs.get(0);
        for (JSONObject apply : store.list("rtc_invites")) {
            if (apply.optString("person_id").equals(account.optString("person_id")) && apply.optString("job_id").equals(job.optString("job_id"))) {
                return fail(-1, "您已申请过该职位的视频面试");
            }
        }
        JSONObject apply = new JSONObject().put("rtc_invite_id", store.newId()).put("owner", account.getString("person_id"))
                .put("person_id", account.getString("person_id")).put("sid", job.optString("service_scene_id"))
                .put("company_id", job.optString("company_id")).put("company_flag", job.optString("company_flag"))
                .put("company_name", job.optString("company_name")).put("job_id", job.optString("job_id"))
                .put("job_name", job.optString("job_name")).put("status_name", "已申请").put("add_time", Store.now());
        store.list("rtc_invites").add(apply);
        return ok(apply);
    }

    /** The recruiter's operations on pages, promotion, showcase, sign-ins, chat extras, binding and notices. */
    private JSONObject recruiter(String op, String api, String coll, String idKey, Map<String, String> params, JSONObject account,
                                 String shape) throws JSONException {
        if (account == null && !api.equals("register") && !op.startsWith("related")) {
            return fail(-3, "请先登录");
        }
        String companyId = account == null ? "" : account.optString("company_id");
        JSONObject company = store.find("companies", "company_id", companyId);
        switch (op) {
            case "page":
                return savePage(api, coll, idKey, params, account, company);
            case "spread_check":
                // promotion is a membership right: without one the member tip shows instead
                JSONArray rights = company == null ? null : company.optJSONArray("member_resources");
                boolean member = rights != null && rights.length() > 0;
                return ok(new JSONObject().put("show_hr_manage", !member).put("hr_manage_tip", new JSONObject()
                        .put("title", "推广为会员权益").put("sub_title", "开通会员后即可推广职位")
                        .put("link", baseUrl + "/appcom/?apiname=vip_level")));
            case "spread":
                return saveSpread(params, companyId);
            case "showcase_delete":
                // delete_type 1 a product/project, 2 a team member; photo_id a photo: the company's own only
                String from = api.equals("delete_company_photo") ? "company_photos" : "2".equals(params.get("delete_type")) ? "managers" : "introduces";
                JSONObject gone = store.find(from, from.equals("company_photos") ? "photo_id" : "id", first(params, "photo_id", "id"));
                if (gone == null || !companyId.equals(gone.optString("company_id"))) {
                    return fail(-1, "对不起，没找到您要的信息！");
                }
                store.list(from).remove(gone);
                return ok(null);
            case "fairsigns":
                // the fairs the company takes part in, each with the date, weekday and its sign-in, if any
                List<JSONObject> fairs = new ArrayList<>();
                for (JSONObject fair : store.list("fairs")) {
                    JSONObject booth = fairCompany(fair, companyId);
                    if (booth != null) {
                        JSONObject signed = fairSign(fair, companyId);
                        JSONObject row = new JSONObject(signed == null ? booth.toString() : signed.toString())
                                .put("fair_id", fair.optString("fair_id")).put("title", fair.optString("title"))
                                .put("is_sign", signed == null ? "0" : "1").put("scene_date", fair.optString("time").split(" ")[0])
                                .put("week", weekday(fair.optString("time"))).put("booth_type_name", booth.optString("booth_type_name", "标准展位"));
                        fairs.add(row);
                    }
                }
                return page(fairs, params, shape);
            case "fairsign":
                // a fair's sign-in code: the fair must exist and list the company; a second scan shows the first sign-in
                JSONObject fair = store.find("fairs", "fair_id", params.get("fair_id"));
                JSONObject booth = fair == null ? null : fairCompany(fair, companyId);
                if (booth == null) {
                    return fail(-1, fair == null ? "签到码无效" : "贵公司未报名本场招聘会");
                }
                JSONObject sign = fairSign(fair, companyId);
                if (sign == null) {
                    sign = new JSONObject(booth.toString()).put("fair_id", fair.getString("fair_id")).put("result_type", "1")
                            .put("company_name", company == null ? "" : company.optString("company_name"))
                            .put("sign_time", Store.now()).put("booth_ids", booth.optString("booth_ids"))
                            .put("user_name", account.optString("user_name")).put("mobile", account.optString("mobile_phone"))
                            .put("sign_msg", "签到成功");
                    store.list(coll).add(sign);
                }
                return ok(sign);
            case "eventsign":
                // an event's sign-in code: the activity must exist; one sign-in per account
                if (store.find("activities", "id", params.get("activity_id")) == null) {
                    return fail(-1, "签到码无效");
                }
                Map<String, String> key = new HashMap<>();
                key.put("activity_id", params.get("activity_id"));
                key.put("account_id", account.optString("account_id"));
                if (!store.query(coll, key, null).isEmpty()) {
                    return fail(-1, "您已签到，请勿重复签到");
                }
                JSONObject eventSign = new JSONObject(key).put("company_id", companyId).put("sign_time", Store.now());
                store.list(coll).add(eventSign);
                return ok(eventSign);
            case "attend":
                JSONObject attend = store.find(coll, idKey, params.get(idKey));
                return attend == null ? fail(-1, "签到码无效") : ok(attend);
            case "confirm":
                // a course sign-in: the enrolment of the code, signed once
                JSONObject enrolled = store.find(coll, "attend_id", params.get("attend_id"));
                if (enrolled == null || !enrolled.optString("activity_id").equals(params.get("activity_id"))) {
                    return fail(-1, "签到信息有误");
                }
                if ("1".equals(enrolled.optString("is_sgin"))) {
                    return fail(-1, "账号已签到");
                }
                return ok(enrolled.put("is_sgin", "1").put("sign_time", Store.now()));
            case "pclogin":
                // the PC site's login code (ssid): scanned first, then confirmed by the same account
                JSONObject session = store.find(coll, "ssid", params.get("ssid"));
                if (session == null || "login".equals(session.optString("handle"))) {
                    return fail(-1, "二维码已失效，请刷新后重新扫码");
                }
                if ("login".equals(params.get("handle")) && !account.optString("account_id").equals(session.optString("account_id"))) {
                    return fail(-1, "请先扫码");
                }
                return ok(session.put("handle", params.get("handle")).put("account_id", account.optString("account_id")).put("time", Store.now()));
            case "interview":
                // an interview code: the candidate's resume and an application to the company
                JSONObject resume = store.find("resumes", "resume_id", params.get("resume_id"));
                JSONObject apply = resume == null ? null : applyOf(params);
                if (apply == null || !companyId.equals(apply.optString("company_id"))) {
                    return fail(-1, "面试码无效");
                }
                JSONObject basic = resume.optJSONObject("basic") == null ? new JSONObject() : resume.getJSONObject("basic");
                return ok(new JSONObject().put("can_extend", "0").put("rong_data", new JSONObject()
                        .put("rong_id", "p" + resume.optString("person_id")).put("rong_name", basic.optString("user_name"))
                        .put("rong_image", basic.optString("photo_display")).put("job_id", apply.optString("job_id"))
                        .put("resume_id", resume.getString("resume_id")).put("apply_id", apply.optString("apply_id"))
                        .put("isDownResume", "1")));
            case "exchange":
                return exchange(api, params, account);
            case "callphone":
                return callPhone(api, params, account);
            case "related_company":
                JSONObject bound = store.find("accounts", "account_user_name", params.get("username"));
                if (bound == null || !bound.optString("password").equals(params.get("password"))) {
                    return fail(-1, "用户名或密码错误");
                }
                return ok(new JSONObject().put("account_id", bound.getString("account_id")).put("company_id", bound.optString("company_id")));
            case "related_person":
                String phone = first(params, "mobile_phone");
                if (!checkSms(phone, params.get("validate_code"))) {
                    return fail(-1, "验证码错误");
                }
                JSONObject person = accountFor(phone, new boolean[1]);
                if (account != null) {
                    account.put("person_id", person.getString("person_id"));
                }
                return ok(new JSONObject().put("person_id", person.getString("person_id")));
            case "notices":
                // the notices to the company not yet handed to this account, newest first (the app keeps those it had)
                JSONArray fresh = new JSONArray();
                List<JSONObject> newestFirst = new ArrayList<>(store.list(coll));
                java.util.Collections.reverse(newestFirst);
                for (JSONObject notice : newestFirst) {
                    String to = "," + notice.optString("handed_to") + ",";
                    if (companyId.equals(notice.optString("company_id")) && !to.contains("," + account.optString("account_id") + ",")) {
                        fresh.put(new JSONObject(notice.toString()));
                        notice.put("handed_to", notice.optString("handed_to") + "," + account.optString("account_id"));
                    }
                }
                return ok(new JSONObject().put("company_msg_list", fresh).put("hr_msg_list", new JSONArray()));
            default:
                return fail(-1, "对不起，没找到您要的信息！");
        }
    }

    /** A submitted page: a position published or edited, the company or account edited, or a company registered. */
    private JSONObject savePage(String api, String coll, String idKey, Map<String, String> params, JSONObject account,
                                JSONObject company) throws JSONException {
        List<String[]> fields = pageFields(api);
        if (first(params, fields.get(0)[0]).trim().isEmpty()) {
            return fail(-1, "请填写" + fields.get(0)[1]);
        }
        if (api.equals("register")) {
            return registerCompany(params);
        }
        JSONObject record = coll.equals("accounts") ? account : coll.equals("companies") ? company
                : first(params, idKey).isEmpty() ? null : store.find(coll, idKey, params.get(idKey));
        if (coll.equals("positions") && record == null && !first(params, idKey).isEmpty() || record != null
                && !record.optString("company_id").equals(account.optString("company_id"))) {
            return fail(-1, "对不起，没找到您要的信息！");
        }
        boolean created = record == null;
        String typedAt = record == null ? "" : record.optString("address");
        if (created) {
            // a new position of the caller's company
            String id = store.newId();
            record = new JSONObject().put("job_id", id).put("job_flag", id).put("company_id", company.getString("company_id"))
                    .put("company_flag", company.optString("company_flag")).put("company_name", company.optString("company_name"))
                    .put("logo_path", company.optString("logo_path")).put("calling", company.optString("calling"))
                    .put("recruit_type", "1").put("can_share", "1").put("is_display", "1");
            store.list(coll).add(record);
        }
        for (String[] field : fields) {
            if (params.containsKey(field[0])) {
                record.put(field[0], params.get(field[0]).trim());
            }
            if (field.length > 3 && params.containsKey(field[0])) { // the chosen entry's name, none without a choice
                record.put(field[3], "");
                for (String[] choice : choices(field[2])) {
                    record.put(field[3], choice[0].equals(record.optString(field[0])) ? choice[1] : record.optString(field[3]));
                }
            }
        }
        if (!record.optString("address").equals(typedAt)) {
            placeAddress(record);
        }
        if (coll.equals("positions")) {
            // published (again) now: recruiting, out of review, with its company's size and kind codes
            record.put("add_time", Store.now()).put("job_state", "1").put("issue_time", record.getString("add_time").substring(0, 10))
                    .put("com_size", company.optString("size_id")).put("property", company.optString("property_id")).remove("check_msg");
            shareData(record);
            store.list("messages").add(new JSONObject().put("company_id", record.getString("company_id")).put("type", "2")
                    .put("title", created ? "职位发布成功" : "职位修改成功").put("job_ids", record.getString("job_id"))
                    .put("msg", "您的职位「" + record.optString("station") + "」已发布，正在招聘中").put("create_time", Store.now()));
        }
        return ok(record);
    }

    /** register: a new company with its first recruiter account (the password kept as the app's login sends it). */
    private JSONObject registerCompany(Map<String, String> params) throws JSONException {
        String user = first(params, "account_user_name").trim();
        String password = first(params, "password");
        if (user.length() < 2 || user.length() > 30 || store.find("accounts", "account_user_name", user) != null) {
            return fail(-1, "用户名须为2-30位且未被注册");
        }
        if (password.length() < 6 || password.length() > 18) {
            return fail(-1, "请输入长度为6-18位的密码");
        }
        String companyId = store.newId();
        store.list("companies").add(new JSONObject().put("company_id", companyId).put("company_flag", companyId)
                .put("company_name", params.get("company_name").trim()).put("company_shortname", params.get("company_name").trim())
                .put("is_audit", "0").put("company_percent", "30").put("logo_path", ""));
        if (!first(params, "address").trim().isEmpty()) {
            placeAddress(store.find("companies", "company_id", companyId).put("address", params.get("address").trim()));
        }
        JSONObject account = new JSONObject().put("account_id", store.newId()).put("company_id", companyId)
                .put("account_user_name", user).put("password", new com.basic.util.DigestEncoder().encode(password).substring(8, 24))
                .put("user_name", first(params, "user_name")).put("mobile_phone", first(params, "mobile_phone")).put("account_photo", "");
        store.list("accounts").add(account);
        return ok(new JSONObject().put("account_id", account.getString("account_id")).put("company_id", companyId));
    }

    /**
     * The map point (map_x, map_y) of a work address typed on a page: the listed place's (places.txt) that it names,
     * empty when it names none; without an address none, so a position's work address is its company's again.
     */
    private static void placeAddress(JSONObject record) throws JSONException {
        String address = record.optString("address");
        if (address.isEmpty()) {
            record.remove("map_x");
            record.remove("map_y");
            return;
        }
        List<com.baidu.mapapi.search.core.PlaceData.Place> named = com.baidu.mapapi.search.core.PlaceData.find("", address);
        record.put("map_x", named.isEmpty() ? "" : String.valueOf(named.get(0).location.longitude))
                .put("map_y", named.isEmpty() ? "" : String.valueOf(named.get(0).location.latitude));
    }

    /** What the position's share row and poster read: its link, title and the company's showcase photos. */
    private void shareData(JSONObject job) throws JSONException {
        JSONObject company = store.find("companies", "company_id", job.optString("company_id"));
        JSONArray photos = new JSONArray();
        Map<String, String> own = new HashMap<>();
        own.put("company_id", job.optString("company_id"));
        own.put("img_type", "1");
        for (JSONObject photo : store.query("company_photos", own, null)) {
            photos.put(photo.optString("photo_url"));
        }
        job.put("share_img_list", photos).put("share_data", new JSONObject().put("share_title", job.optString("station"))
                .put("share_content", (company == null ? "" : company.optString("company_name")) + "招聘" + job.optString("station"))
                .put("share_link", baseUrl + "/appcom/?apiname=jobdetail&job_id=" + job.optString("job_id"))
                .put("share_logo_path", company == null ? "" : company.optString("logo_path")));
    }

    /** save_job_spread: the position's precision marketing (bid per view, daily budget, end: none, on until switched off), kept as its spread_data. */
    private JSONObject saveSpread(Map<String, String> params, String companyId) throws JSONException {
        JSONObject job = store.find("positions", "job_id", params.get("job_id"));
        if (job == null || !companyId.equals(job.optString("company_id"))) {
            return fail(-1, "对不起，没找到您要的信息！");
        }
        double bid;
        double budget;
        try {
            bid = Double.parseDouble(first(params, "bid"));
            budget = Double.parseDouble(first(params, "budget"));
        } catch (NumberFormatException e) {
            return fail(-1, "请输入出价和每日预算");
        }
        if (bid < 0.01 || bid > 0.5 || budget < bid) {
            return fail(-1, "出价须在0.01-0.5元之间，每日预算不低于出价");
        }
        JSONObject spread = job.optJSONObject("spread_data");
        String id = spread == null || spread.optString("spread_id").isEmpty() ? store.newId() : spread.getString("spread_id");
        boolean on = "1".equals(params.get("is_effect")) && (first(params, "end_time").isEmpty() || first(params, "end_time").compareTo(Store.now()) > 0);
        spread = new JSONObject().put("spread_id", id).put("job_id", job.getString("job_id")).put("bid", params.get("bid"))
                .put("budget", params.get("budget")).put("end_time", first(params, "end_time")).put("is_effect", params.get("is_effect"))
                .put("status", on ? "1" : "0").put("bid_consum", "0")
                .put("spread_string", (on ? "推广中" : "已下线") + "，出价" + params.get("bid") + "元/次，每日预算" + params.get("budget") + "元");
        job.put("spread_data", spread);
        return ok(spread);
    }

    /** The company's entry in a fair's list of companies, or null. */
    private static JSONObject fairCompany(JSONObject fair, String companyId) throws JSONException {
        JSONArray firms = fair.optJSONArray("data");
        for (int i = 0; firms != null && i < firms.length(); i++) {
            if (companyId.equals(firms.getJSONObject(i).optString("company_id"))) {
                return firms.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject fairSign(JSONObject fair, String companyId) {
        for (JSONObject sign : store.list("fair_signs")) {
            if (fair.optString("fair_id").equals(sign.optString("fair_id")) && companyId.equals(sign.optString("company_id"))) {
                return sign;
            }
        }
        return null;
    }

    private static String weekday(String time) {
        try {
            java.util.Calendar day = java.util.Calendar.getInstance();
            day.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(time));
            return "星期" + "日一二三四五六".charAt(day.get(java.util.Calendar.DAY_OF_WEEK) - 1);
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    /**
     * Phone or WeChat exchanges between a seeker (IM id p<person_id>) and an HR (c<account_id>), kept under the seeker
     * with the chat type of their request card: the seeker asks with exchange_rong_info (6 phone, 8 WeChat), the
     * recruiter with chat_exchange_request (12 phone, 14 WeChat); one open request of a kind at a time. The other side
     * answers (exchange_rong_sure, chat_exchange_info: exchange_status 1 accepted, 2 refused). Each step goes to the
     * chat as cards (sendExchange).
     */
    private JSONObject exchange(String api, Map<String, String> params, JSONObject account) throws JSONException {
        boolean bySeeker = api.startsWith("exchange_rong");
        String hr = bySeeker ? first(params, "account_id") : "c" + account.optString("account_id");
        if (api.equals("chat_exchange_info") || api.equals("exchange_rong_sure")) {
            JSONObject asked = store.find("exchanges", "exchange_id", params.get("exchange_id"));
            if (asked == null || !(bySeeker ? account.optString("person_id").equals(asked.optString("owner")) : hr.equals(asked.optString("account_id")))) {
                return fail(-1, "对不起，没找到您要的信息！");
            }
            if (bySeeker && !first(params, "weixin_number").isEmpty()) { // the WeChat id the seeker gave, kept as save_person_weixin keeps it
                store.save("weixin", "person_weixin_id", java.util.Collections.singletonMap("weixin_account", params.get("weixin_number")), asked.optString("owner"));
            }
            for (String field : bySeeker ? new String[]{"exchange_status"}
                    : new String[]{"exchange_status", "weixin_number", "exchange_type", "account_number", "exchange_zone_no", "exchange_phone_no"}) {
                asked.put(field, first(params, field));
            }
            sendExchange(asked);
            return ok(asked);
        }
        JSONObject seeker = bySeeker ? account : store.find("accounts", "person_id", first(params, "wy_account_id").replaceFirst("^p", ""));
        if (seeker == null) {
            return fail(-1, "对方账号不存在");
        }
        Map<String, String> pair = new HashMap<>();
        pair.put("account_id", hr);
        pair.put("chat_type", first(params, "chat_type"));
        for (JSONObject open : store.query("exchanges", pair, seeker.getString("person_id"))) {
            if (open.optString("exchange_status", "0").equals("0") && hr.equals(open.optString("account_id"))) {
                return fail(-1, "已发送过交换请求，请等待对方回复");
            }
        }
        params.put("account_id", hr);
        params.put("exchange_status", "0");
        params.remove("wy_account_id");
        JSONObject asked = store.save("exchanges", "exchange_id", params, seeker.getString("person_id"));
        sendExchange(asked);
        return ok(asked);
    }

    /**
     * An exchange's cards through the IM service, as both apps read them (chatType, chatTypeData.exchangeId): an open
     * request goes from the asker to the other side under its own chat type; an accepted one (the next chat type)
     * brings each side the other's number or WeChat id (accountPhone / accountWeixin to the seeker, personPhone /
     * personWeixin to the HR), each seen by its receiver only; a refused one goes back to the asker (10, 11, 16, 17).
     */
    private void sendExchange(JSONObject asked) throws JSONException {
        int type = asked.getInt("chat_type");
        boolean weixin = type == 8 || type == 14;
        String seeker = "p" + asked.getString("owner");
        String hr = asked.getString("account_id");
        String asker = type > 8 ? hr : seeker;
        String other = type > 8 ? seeker : hr;
        String kind = weixin ? "微信" : "联系电话";
        NimStore im = NimStore.getInstance();
        if (asked.optString("exchange_status").equals("0")) {
            im.sendAs(asker, other, "我想和您交换" + kind + "，您是否同意", card(type, asked, null, null), false);
        } else if (asked.optString("exchange_status").equals("1")) {
            String what = weixin ? "微信号：" : "手机号：";
            String hrs = contact(asked, false, weixin);
            String seekers = contact(asked, true, weixin);
            im.sendAs(hr, seeker, "对方的" + what + hrs, card(type + 1, asked, weixin ? "accountWeixin" : "accountPhone", hrs), true);
            im.sendAs(seeker, hr, "对方的" + what + seekers, card(type + 1, asked, weixin ? "personWeixin" : "personPhone", seekers), true);
        } else {
            im.sendAs(other, asker, "已拒绝交换" + kind, card(type + (weixin ? 3 : 4), asked, null, null), false);
        }
    }

    private static Map<String, Object> card(int chatType, JSONObject asked, String field, String value) throws JSONException {
        Map<String, Object> data = new HashMap<>();
        data.put("exchangeId", asked.getString("exchange_id"));
        if (field != null) {
            data.put(field, value);
        }
        Map<String, Object> extension = new HashMap<>();
        extension.put("chatType", String.valueOf(chatType));
        extension.put("chatTypeData", data);
        return extension;
    }

    /**
     * The number or WeChat id one side of an exchange shares: the seeker's its resume's phone (else its login's) or
     * its saved WeChat id; the HR's as it gave them with the exchange (a landline with its area code), else its
     * account's.
     */
    private String contact(JSONObject exchange, boolean seekers, boolean weixin) {
        String owner = exchange.optString("owner");
        if (seekers && weixin) {
            List<JSONObject> wx = store.query("weixin", java.util.Collections.emptyMap(), owner);
            return wx.isEmpty() ? "" : wx.get(wx.size() - 1).optString("weixin_account");
        }
        String given;
        if (seekers) {
            JSONObject resume = store.find("resumes", "person_id", owner);
            given = resume == null || resume.optJSONObject("basic") == null ? "" : resume.optJSONObject("basic").optString("mobile_phone");
        } else if (weixin) {
            given = exchange.optString("weixin_number");
        } else if ("2".equals(exchange.optString("exchange_type"))) {
            String zone = exchange.optString("exchange_zone_no");
            given = (zone.isEmpty() ? "" : zone + "-") + exchange.optString("exchange_phone_no");
        } else {
            given = exchange.optString("account_number");
        }
        JSONObject who = seekers ? store.find("accounts", "person_id", owner)
                : store.find("accounts", "account_id", exchange.optString("account_id").replaceFirst("^c", ""));
        return !given.isEmpty() || who == null ? given : who.optString(weixin ? "weixin_account" : "mobile_phone");
    }

    /**
     * get_mobilephone: the candidate's own number once it applied to the company, else none (the app
     * then asks for a temporary one); get_call_mobile_phone: a temporary number bound to the candidate.
     */
    private JSONObject callPhone(String api, Map<String, String> params, JSONObject account) throws JSONException {
        JSONObject resume = store.find("resumes", "resume_id", params.get("resume_id"));
        if (resume == null) {
            return fail(-1, "对不起，没找到您要的信息！");
        }
        String real = resume.optJSONObject("basic") == null ? "" : resume.getJSONObject("basic").optString("mobile_phone");
        if (api.equals("get_mobilephone")) {
            boolean applied = !store.query("applies", favKey(params), null).isEmpty();
            return ok(new JSONObject().put("show_true_phone", applied).put("mobile_type", applied ? 1 : 2)
                    .put("mobile_phone", applied ? real : ""));
        }
        Map<String, String> key = favKey(params);
        List<JSONObject> had = store.query("call_bindings", key, null);
        JSONObject binding = had.isEmpty() ? null : had.get(0);
        if (binding == null) {
            binding = new JSONObject(key).put("real_phone", real)
                    .put("mobile_phone", "170" + String.format("%08d", Math.abs(random.nextInt()) % 100000000));
            store.list("call_bindings").add(binding);
        }
        return ok(new JSONObject().put("mobile_phone", binding.getString("mobile_phone")).put("virtual_phone_title", "隐私通话")
                .put("virtual_phone_title_red", binding.getString("mobile_phone"))
                .put("virtual_phone_msg", "为保护求职者隐私，请使用临时号码拨打，通话将转接到求职者手机"));
    }

    /** A company photo upload: the file, and its record (photo_id, photo_name, photo_url, img_type) for the showcase. */
    private JSONObject companyPhoto(byte[] upload, Map<String, String> params, JSONObject account) throws JSONException {
        if (account == null) {
            return fail(-3, "请先登录");
        }
        JSONObject saved = saveUpload(upload, "company_photo", account);
        if (!saved.optBoolean("success")) {
            return saved;
        }
        JSONObject file = saved.getJSONObject("data");
        JSONObject photo = new JSONObject().put("photo_id", file.getString("id")).put("photo_url", file.getString("url"))
                .put("photo_name", file.getString("id") + ".jpg").put("img_type", first(params, "img_type"))
                .put("company_id", account.optString("company_id"));
        store.list("company_photos").add(photo);
        return ok(photo);
    }

    /** One company as its page reads it: its showcase photos, products and managers, the images as URLs. */
    private JSONObject showcase(JSONObject company) throws JSONException {
        Map<String, String> own = java.util.Collections.singletonMap("company_id", company.optString("company_id"));
        JSONArray photos = new JSONArray();
        for (JSONObject photo : store.query("company_photos", own, null)) {
            if ("1".equals(photo.optString("img_type"))) {
                photos.put(new JSONObject().put("url", photo.optString("photo_url")).put("thumbnail_url", photo.optString("photo_url")));
            }
        }
        JSONArray products = withPhotos(store.query("introduces", own, null));
        JSONArray managers = withPhotos(store.query("managers", own, null));
        for (JSONArray entries : java.util.Arrays.asList(products, managers)) {
            for (int i = 0; i < entries.length(); i++) {
                JSONArray imgs = entries.getJSONObject(i).optJSONArray("imgs");
                JSONArray urls = new JSONArray();
                for (int j = 0; imgs != null && j < imgs.length(); j++) {
                    urls.put(imgs.get(j) instanceof JSONObject ? imgs.getJSONObject(j).optString("photo_url") : imgs.get(j));
                }
                entries.getJSONObject(i).put("imgs", urls).put("single_img", urls.optString(0));
            }
        }
        return company.put("photo", photos).put("introducel_list", products).put("manager_list", managers);
    }

    /** Showcase entries with their photos, named by photo_name in imgs_string. */
    private JSONArray withPhotos(List<JSONObject> entries) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject entry : entries) {
            JSONObject shown = new JSONObject(entry.toString());
            if (entry.has("imgs_string")) {
                JSONArray imgs = new JSONArray();
                for (String name : entry.optString("imgs_string").split(",")) {
                    JSONObject photo = store.find("company_photos", "photo_name", name);
                    if (photo != null) {
                        imgs.put(photo);
                    }
                }
                shown.put("imgs", imgs);
            }
            out.put(shown);
        }
        return out;
    }

    /** The report reasons as the chat's report dialog reads them: id and name. */
    private JSONArray reportReasons() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject reason : store.list("resume_report_types")) {
            out.put(new JSONObject().put("id", reason.optString("report_id")).put("name", reason.optString("report_name")));
        }
        return out;
    }

    /** A company as the seeker reads it: its open positions counted, and whether the caller follows it. */
    private JSONObject companyOut(JSONObject company, String owner) throws JSONException {
        List<JSONObject> jobs = openPositions(java.util.Collections.singletonMap("company_id", company.optString("company_id")));
        boolean followed = owner != null && !store.query("attention",
                java.util.Collections.singletonMap("company_flag", company.optString("company_flag")), owner).isEmpty();
        return new JSONObject(company.toString()).put("job_num", String.valueOf(jobs.size()))
                .put("job_count", String.valueOf(jobs.size())).put("is_attention", followed ? "1" : "0")
                .put("match_station", jobs.isEmpty() ? "" : jobs.get(0).optString("station"));
    }

    /** The positions the filter finds that are open (job_state 1), the only ones seekers are offered and counted. */
    private List<JSONObject> openPositions(Map<String, String> filter) {
        List<JSONObject> open = store.query("positions", filter, null);
        open.removeIf(job -> !"1".equals(job.optString("job_state", "1")));
        return open;
    }

    /**
     * The open positions as the fair and campus screens read them: with their company's fields, the
     * description as content, and the names the online fair reads (job_name, salary, netfair_job_flag)
     * and the booth the fair gave the company.
     */
    private List<JSONObject> openJobs(List<JSONObject> positions) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray booths = store.list("fairs").isEmpty() ? null : store.list("fairs").get(0).optJSONArray("data");
        for (JSONObject job : positions) {
            JSONObject row = new JSONObject(job.toString());
            JSONObject firm = store.find("companies", "company_id", job.optString("company_id"));
            for (Iterator<String> it = firm == null ? new JSONObject().keys() : firm.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!row.has(key)) {
                    row.put(key, firm.get(key));
                }
            }
            String booth = "";
            for (int i = 0; booths != null && i < booths.length(); i++) {
                booth = job.optString("company_id").equals(booths.getJSONObject(i).optString("company_id"))
                        ? booths.getJSONObject(i).optString("booth_ids") : booth;
            }
            if ("1".equals(job.optString("job_state", "1"))) {
                out.add(row.put("content", job.optString("description")).put("job_content", job.optString("description"))
                        .put("job_name", job.optString("station")).put("salary", job.optString("salary_text"))
                        .put("netfair_job_flag", job.optString("job_flag")).put("service_scene_id", job.optString("company_id"))
                        .put("booth_ids", booth));
            }
        }
        return out;
    }

    /** A landlord's listings: those deleted (kept, marked deleted 1), else those still shown. */
    private List<JSONObject> rentsOf(String landlord, boolean deleted) {
        List<JSONObject> houses = store.query("rents", new HashMap<>(), landlord);
        houses.removeIf(house -> "1".equals(house.optString("deleted")) != deleted);
        return houses;
    }

    /**
     * The seeker's rental profile (rend_data) as the publish form and UserPreferences.updateUserInfo read it back:
     * the identity (个人 1 / 中介 2) the account last published as (under both names), the resume's name and head
     * photo, the phones checked by SMS, the real-name state (idcard_status: -1 none, 0 in review once submitted, as
     * nothing reviews it here), the listings published (can_pub_num - house_out) and those still allowed (house_out).
     */
    private JSONObject rentData(JSONObject account) throws JSONException {
        int left = Math.max(0, RENT_QUOTA - rentsOf(account.optString("person_id"), false).size());
        JSONObject basic = resumeOf(account, false).getJSONObject("basic");
        return new JSONObject().put("agent_type", account.optString("recruit_type")).put("recruit_type", account.optString("recruit_type"))
                .put("idcard_status", account.has("idcard") ? "0" : "-1")
                .put("user_name", basic.optString("user_name")).put("photo_display", basic.optString("photo_display"))
                .put("mobile_phones", account.has("rent_phones") ? account.getJSONArray("rent_phones") : new JSONArray())
                .put("can_pub_num", String.valueOf(RENT_QUOTA)).put("house_out", String.valueOf(left));
    }

    /**
     * A rental listing as the list, detail and edit screens read it: the names made from the codes
     * the form sends (rent type, payment, contract, rooms, floor, requirements, facilities), the
     * landlord's count of listings and the caller's favourite.
     */
    private JSONObject rentOut(JSONObject house, String caller) throws JSONException {
        JSONObject out = new JSONObject(house.toString());
        String type = codeName("20", house.optString("rentout_type"), "");
        String rooms = house.optString("house_type_room").isEmpty() ? "" : house.optString("house_type_room") + "室"
                + house.optString("house_type_hall", "0") + "厅" + house.optString("house_type_toliet", "1") + "卫";
        String area = nameOf(store.areas, house.optString("area_id"));
        JSONArray others = new JSONArray();
        String[] otherNames = {"", "不带小孩", "不吸烟", "不养宠物"};
        for (String code : house.optString("other_require").split(",")) {
            if (parseInt(code, 0) > 0 && parseInt(code, 0) < otherNames.length) {
                others.put(new JSONObject().put("code", code).put("name", otherNames[parseInt(code, 0)]));
            }
        }
        JSONArray facilities = new JSONArray();
        for (String code : house.optString("support_facility").split(",")) {
            if (!code.isEmpty()) {
                facilities.put(new JSONObject().put("support_facility", code));
            }
        }
        String[] sexNames = {"不限", "不限", "限女生", "限男生"};
        String[] contracts = {"", "与房东签约", "与二房东签约", "与中介签约"};
        String time = house.optString("refresh_time", house.optString("add_time"));
        Map<String, String> ofHouse = java.util.Collections.singletonMap("out_flag", house.optString("out_flag"));
        return out.put("rentout_type_name", type).put("house_type_name", rooms)
                .put("title", (house.optString("court") + " " + type + " " + rooms).trim())
                .put("fee_name", house.optString("fee") + "元/月").put("pay_type_info", codeName("21", house.optString("pay_type"), ""))
                .put("area_name", area.isEmpty() ? house.optString("address") : area)
                .put("floor", house.optString("cur_floor") + "/" + house.optString("total_floor") + "层")
                .put("sex_name", sexNames[Math.max(0, Math.min(3, parseInt(house.optString("sex"), 0)))])
                .put("contract_type_text", contracts[Math.max(0, Math.min(3, parseInt(house.optString("contract_type"), 0)))])
                .put("other_require_json", others).put("support_facility_json", facilities)
                .put("imgs", new JSONArray(house.optString("images").startsWith("[") ? house.optString("images") : "[]"))
                .put("link_short_man", house.optString("link_man")).put("persion_id", house.optString("owner"))
                .put("refresh_time", time).put("short_issue_time", time.length() >= 10 ? time.substring(5, 10) : time)
                .put("total_pub", String.valueOf(rentsOf(house.optString("owner"), false).size()))
                .put("report_count", String.valueOf(store.list("reports").stream()
                        .filter(report -> report.optString("out_flag").equals(ofHouse.get("out_flag"))).count()))
                .put("is_fav", caller != null && !store.query("rent_favs", ofHouse, caller).isEmpty());
    }

    /**
     * Video interview rooms. create_rtc_room: a recruiter invites the seeker of IM id rong_id to a
     * new channel with its token and 30 minutes, about the chat's position. get_rtc_data: the invited
     * seeker reads the waiting room of the HR of IM id rong_id; get_rtc_channel answers it (type 1
     * accepts, 0 refuses, 2 hangs up). rtc_extend adds 5 minutes, set_rtc_time counts a minute
     * talked (refused once the time is up), set_rtc_end closes the room.
     */
    private JSONObject rtc(String api, Map<String, String> params, JSONObject account, boolean seeker) throws JSONException {
        if (account == null) {
            return fail(-3, "请先登录");
        }
        if (api.equals("create_rtc_room")) {
            JSONObject invited = store.find("accounts", "person_id", first(params, "rong_id").replaceFirst("^p", ""));
            if (seeker || invited == null) {
                return fail(-1, "对不起，没找到您要的信息！");
            }
            JSONObject job = store.find("positions", "job_id", params.get("job_id"));
            JSONObject company = store.find("companies", "company_id", account.optString("company_id"));
            JSONObject created = new JSONObject().put("channel_id", "ch" + store.newId()).put("appid", "lorrera")
                    .put("token", new java.math.BigInteger(64, random).toString(16)).put("nonce", "n" + store.newId())
                    .put("timestamp", System.currentTimeMillis() / 1000 + 86400).put("gslb", new JSONArray().put(baseUrl))
                    .put("room_time", 1800).put("channel_time", 1800).put("talked", 0).put("state", "wait").put("rtc_source", "1")
                    .put("account_id", account.getString("account_id")).put("person_id", invited.getString("person_id"))
                    .put("station", job == null ? "" : job.optString("station"))
                    .put("company_name", company == null ? "" : company.optString("company_name"))
                    .put("company_logo", company == null ? "" : company.optString("logo_path"))
                    .put("invite_word", account.optString("user_name") + "邀请你视频面试");
            store.list("rtc_rooms").add(created);
            return ok(new JSONObject(created.toString()).put("userid", "c" + account.getString("account_id")));
        }
        JSONObject room = null;
        for (JSONObject each : store.list("rtc_rooms")) {
            boolean mine = seeker ? each.optString("person_id").equals(account.optString("person_id"))
                    && ("c" + each.optString("account_id")).equals(params.get("rong_id"))
                    : each.optString("account_id").equals(account.optString("account_id")) && each.optString("channel_id").equals(params.get("channel_id"));
            room = mine && !each.optString("state").equals("end") ? each : room;
        }
        if (room == null || seeker && !api.equals("get_rtc_channel") && !room.optString("state").equals("wait")) {
            return fail(-1, "视频面试已结束");
        }
        switch (api) {
            case "get_rtc_data":
                return ok(new JSONObject(room.toString()).put("userid", "p" + account.getString("person_id")));
            case "get_rtc_channel":
                if ("1".equals(params.get("type")) && !room.optString("state").equals("wait")) {
                    return fail(-1, "视频面试已结束");
                }
                return ok(room.put("state", "1".equals(params.get("type")) ? "talk" : "end"));
            case "rtc_extend":
                room.put("room_time", room.getInt("room_time") + 300);
                return ok(new JSONObject().put("extent_time", 300));
            case "set_rtc_time":
                room.put("talked", room.getInt("talked") + 60);
                if (room.getInt("talked") > room.getInt("room_time")) {
                    room.put("state", "end");
                    return fail(-1, "面试时间已到");
                }
                return ok(null);
            default:
                return ok(room.put("state", "end"));
        }
    }

    /** Positions grouped under their companies: each company with its jobs under data. */
    private List<JSONObject> byCompany(List<JSONObject> positions) throws JSONException {
        Map<String, JSONObject> companies = new java.util.LinkedHashMap<>();
        for (JSONObject job : positions) {
            String id = job.optString("company_id");
            JSONObject company = companies.get(id);
            if (company == null) {
                JSONObject known = store.find("companies", "company_id", id);
                company = new JSONObject((known == null ? job : known).toString()).put("data", new JSONArray());
                companies.put(id, company);
            }
            company.getJSONArray("data").put(job);
            company.put("total_count", company.getJSONArray("data").length());
        }
        return new ArrayList<>(companies.values());
    }

    /** The recruiter account (found by its account_id or company_id) as the HR pages show it. */
    private JSONObject hrOf(String key, String value) throws JSONException {
        JSONObject account = store.find("accounts", key, value);
        if (account == null || account.optString("account_id").isEmpty()) {
            return key.equals("company_id") ? new JSONObject() : null;
        }
        JSONObject company = store.find("companies", "company_id", account.optString("company_id"));
        return new JSONObject().put("account_id", account.getString("account_id"))
                .put("company_id", account.optString("company_id")).put("company_flag", account.optString("company_id"))
                .put("company_name", company == null ? "" : company.optString("company_name"))
                .put("user_name", account.optString("user_name")).put("station", account.optString("station"))
                .put("account_photo", account.optString("account_photo")).put("head_photo", account.optString("account_photo"));
    }

    /** The recruiter's company, account and membership, as the My tab and the rights screen read them. */
    private JSONObject companyResource(JSONObject account) throws JSONException {
        JSONObject company = account == null ? null : store.find("companies", "company_id", account.optString("company_id"));
        if (company == null) {
            return new JSONObject().put("is_related_company", "0");
        }
        return new JSONObject(company.toString()).put("is_related_company", "1")
                .put("account_user_name", contactName(account))
                .put("account_name", account.optString("user_name"))
                .put("account_photo", account.optString("account_photo"))
                .put("has_pub_job_num", String.valueOf(store.query("positions",
                        java.util.Collections.singletonMap("company_id", company.optString("company_id")), null).size()))
                .put("identifica_audit_url", baseUrl + "/appcom/?apiname=companylicencevalidate&do=identifica_audit&is_force=1");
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
        JSONObject json = ok(shape.startsWith("L:") ? new JSONObject().put(shape.substring(2), items).put("total", all.size()) : items);
        json.put("page", new JSONObject().put("page_isnextpage", no * size < all.size())
                .put("page_pageno", no).put("total", all.size()).put("page_totalnum", all.size()));
        json.put("time", Store.now());
        return json;
    }

    /** A page of resumes; a list (L:) also counts them all (resume_count), as the lists' 简历共N份 reads it. */
    private static JSONObject resumePage(List<JSONObject> resumes, Map<String, String> params, String shape) throws JSONException {
        JSONObject reply = page(resumes, params, shape);
        return shape.startsWith("L:") ? reply.put("data", reply.getJSONObject("data").put("resume_count", resumes.size())) : reply;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * The entries under the one with this code (the top level for none), without their children: is_child "1" for
     * one with entries under it (the pickers open it a level down), else "0"; none stands for its whole level (all 0).
     */
    private static JSONArray codeChildren(JSONArray table, String parent) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; table != null && i < table.length(); i++) {
            JSONObject entry = table.getJSONObject(i);
            if (parent.isEmpty()) {
                JSONObject copy = new JSONObject(entry.toString());
                copy.remove("child");
                JSONArray under = entry.optJSONArray("child");
                out.put(copy.put("is_child", under != null && under.length() > 0 ? "1" : "0").put("all", 0));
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

    /**
     * The last-level entries of a code table whose name holds the word, with the codes and names of
     * the levels above them as the pickers' match rows read them (top_/sub_jobsort, parent_code).
     */
    private static void searchCodes(JSONArray table, String word, List<JSONObject> into, JSONObject... above) throws JSONException {
        for (int i = 0; table != null && i < table.length(); i++) {
            JSONObject entry = table.getJSONObject(i);
            String name = entry.optString("name", entry.optString("jobsort_name"));
            JSONArray child = entry.optJSONArray("child");
            if (!word.isEmpty() && name.contains(word) && (child == null || child.length() == 0)) {
                JSONObject hit = new JSONObject(entry.toString());
                hit.remove("child");
                String[] keys = {"top_jobsort", "sub_jobsort"};
                for (int level = 0; level < above.length && level < 2; level++) {
                    hit.put(keys[level], above[level].optString("code")).put(keys[level] + "_name", above[level].optString("name"));
                }
                if (above.length > 0) {
                    hit.put("parent_code", above[above.length - 1].optString("code")).put("parent_name", above[above.length - 1].optString("name"));
                }
                into.add(hit);
            }
            JSONObject[] path = Arrays.copyOf(above, above.length + 1);
            path[above.length] = entry;
            searchCodes(child, word, into, path);
        }
    }

    /**
     * The hot categories: the last-level job categories that open positions are posted in, grouped
     * under their first level, as the hot-category dialog reads them.
     */
    private JSONArray hotJobsorts() throws JSONException {
        JSONArray groups = new JSONArray();
        JSONArray table = store.codes.optJSONArray("jobsort_data");
        for (int i = 0; table != null && i < table.length(); i++) {
            JSONObject top = table.getJSONObject(i);
            JSONArray hot = new JSONArray();
            JSONArray subs = top.optJSONArray("child");
            for (int j = 0; subs != null && j < subs.length(); j++) {
                JSONArray leaves = subs.getJSONObject(j).optJSONArray("child");
                for (int k = 0; leaves != null && k < leaves.length(); k++) {
                    JSONObject leaf = leaves.getJSONObject(k);
                    Map<String, String> open = new HashMap<>();
                    open.put("jobsort", leaf.optString("jobsort"));
                    open.put("job_state", "1");
                    boolean posted = false;
                    for (JSONObject job : store.query("positions", open, null)) {
                        posted |= job.optString("jobsort").equals(leaf.optString("jobsort"));
                    }
                    if (posted) {
                        hot.put(new JSONObject().put("jobsort", leaf.optString("jobsort")).put("jobsort_name", leaf.optString("jobsort_name"))
                                .put("top_jobsort", top.optString("jobsort")).put("sub_jobsort", subs.getJSONObject(j).optString("jobsort")));
                    }
                }
            }
            if (hot.length() > 0) {
                groups.put(new JSONObject().put("jobsort_name", top.optString("jobsort_name")).put("child", hot));
            }
        }
        return groups;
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

    /** A code login (which also makes the account), a password login, or a registration that keeps the password. */
    private JSONObject loginPerson(Map<String, String> params, boolean register) throws JSONException {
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
                account = store.find("accounts", "mobile_phone", phone);
                if (account == null || account.optString("pwd").isEmpty() || !account.optString("pwd").equals(params.get("pwd"))) {
                    return fail(-1, "用户名或密码错误");
                }
            } else if (!checkSms(phone, params.get("vcode"))) {
                return fail(-1, "验证码错误");
            } else {
                account = accountFor(phone, created);
            }
            if (register) {
                account.put("pwd", params.get("pwd"));
            }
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

    /** The name a recruiter goes by in chats and calls: its account page's contact name, else its login name. */
    private static String contactName(JSONObject account) {
        return account.optString("user_name").isEmpty() ? account.optString("account_user_name") : account.optString("user_name");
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
                .put("account_user_name", contactName(account))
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
        } else if (coll.equals("annex")) {
            JSONArray pages = annexPages(id, upload);
            if (pages == null) {
                files.remove(id);
                return fail(-1, "附件无法打开，请上传PDF文件或图片");
            }
            item.put("attach_id", id).put("attach_img", pages);
        }
        return ok(item);
    }

    /**
     * The page images of an attachment resume, served under /files/: a PDF's pages rendered with
     * PDFBox (null for a PDF that can't be read); any other file, an image, is its own page.
     */
    private JSONArray annexPages(String id, byte[] upload) {
        JSONArray pages = new JSONArray();
        if (!new String(upload, 0, Math.min(5, upload.length), StandardCharsets.ISO_8859_1).equals("%PDF-")) {
            return pages.put(baseUrl + "/files/" + id);
        }
        try (org.apache.pdfbox.pdmodel.PDDocument pdf = org.apache.pdfbox.Loader.loadPDF(upload)) {
            org.apache.pdfbox.rendering.PDFRenderer renderer = new org.apache.pdfbox.rendering.PDFRenderer(pdf);
            for (int i = 0; i < pdf.getNumberOfPages(); i++) {
                java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
                javax.imageio.ImageIO.write(renderer.renderImageWithDPI(i, 96), "png", png);
                files.put(id + "_" + (i + 1) + ".png", png.toByteArray());
                pages.put(baseUrl + "/files/" + id + "_" + (i + 1) + ".png");
            }
        } catch (IOException e) {
            return null;
        }
        return pages;
    }

    /** The QR code (zxing) of the seeker's WeChat bind link, as a PNG served under /files/. */
    private String weixinBindImage(String person) {
        String name = "weixin_bind_" + person + ".png";
        if (!files.containsKey(name)) {
            try {
                com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(
                        baseUrl + "/app/?apiname=weixin_bind&person_id=" + person, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(code.getWidth(), code.getHeight(),
                        java.awt.image.BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < code.getWidth(); x++) {
                    for (int y = 0; y < code.getHeight(); y++) {
                        image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
                    }
                }
                java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
                javax.imageio.ImageIO.write(image, "png", png);
                files.put(name, png.toByteArray());
            } catch (com.google.zxing.WriterException | IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return baseUrl + "/files/" + name;
    }

    private JSONObject resumeOf(JSONObject account) throws JSONException {
        return resumeOf(account, true);
    }

    /** The caller's resume; for a seeker without one an empty resume, kept only when keep (a save). */
    private JSONObject resumeOf(JSONObject account, boolean keep) throws JSONException {
        JSONObject resume = store.find("resumes", "person_id", account.getString("person_id"));
        if (resume == null) {
            resume = new JSONObject().put("resume_id", store.newId()).put("person_id", account.getString("person_id"))
                    .put("basic", new JSONObject().put("mobile_phone", account.getString("mobile_phone")))
                    .put("expect", new JSONObject().put("areas", new JSONArray()).put("callings", new JSONArray())
                            .put("jobsorts", new JSONArray()));
            if (keep) {
                store.list("resumes").add(resume);
            }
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

    /** The comments others left under the owner's posts (all, or the unread ones); reading them marks them read. */
    private List<JSONObject> repliesTo(String owner, boolean read) throws JSONException {
        List<JSONObject> replies = new ArrayList<>();
        for (JSONObject reply : store.list("gossip_comments")) {
            JSONObject post = store.find("gossips", "gossip_id", reply.optString("gossip_id"));
            if (post != null && owner.equals(post.optString("owner")) && !owner.equals(reply.optString("owner"))
                    && (read || !reply.optBoolean("watched"))) {
                replies.add(read ? reply.put("watched", true) : reply);
            }
        }
        return replies;
    }

    /** A post as the gossip screens read it: author, time, picture, likes and comment count. */
    private JSONObject gossipOut(JSONObject post, String owner) throws JSONException {
        String id = post.optString("gossip_id");
        return new JSONObject(post.toString()).put("album", post.optString("album"))
                .put("album_real", post.optString("album_real", post.optString("album")))
                .put("name", post.optString("name", post.optString("user_name")))
                .put("create_time", post.optString("add_time")).put("goods", post.optString("goods", "0"))
                .put("comments", String.valueOf(store.query("gossip_comments", java.util.Collections.singletonMap("gossip_id", id), null).size()))
                .put("is_self", owner != null && owner.equals(post.optString("owner")))
                .put("is_gooded", owner != null && Arrays.asList(post.optString("gooded_by").split(",")).contains(owner));
    }

    /** The seeker's own page: its resume and how many visits, applications, invitations, favourites. */
    private JSONObject userInfo(JSONObject account) throws JSONException {
        String person = account.getString("person_id");
        JSONObject resume = store.find("resumes", "person_id", person);
        Map<String, String> all = new HashMap<>();
        return new JSONObject()
                .put("user_name", account.optString("user_name"))
                .put("mobile_phone", account.optString("mobile_phone"))
                .put("agent_type", account.optString("recruit_type")) // the rental identity, as 我的 keeps it
                .put("has_resume", resume == null ? "0" : "1")
                .put("resume_data", resume == null ? new JSONObject() : new JSONObject()
                        .put("basic", resumeOut(resume).getJSONObject("basic").put("photo_display", resume.getJSONObject("basic").optString("photo_display")))
                        .put("other", new JSONObject().put("is_open", account.optString("is_open", "1"))))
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
            basic.put("photo_display", basic.optString("photo_display"));
            out.put("basic", computed(basic));
        }
        // the resume's last change, kept by the server, as the score page reads it
        JSONObject other = out.optJSONObject("other") == null ? new JSONObject() : out.getJSONObject("other");
        out.put("other", other.put("last_update_time", other.optString("last_update_time", resume.optString("update_time"))));
        out.remove("password_stream");
        out.remove("owner");
        return out;
    }

    /**
     * A copy of a resume's basic part with what the server works out of it as of today, for every reader:
     * the age from the birthday (birthday2), the years worked since the work start (start_work), and the
     * degree's code and name each from the other (degree_id, degree_text; by name as degree and degree_name).
     */
    private static JSONObject computed(JSONObject basic) throws JSONException {
        JSONObject out = new JSONObject(basic.toString());
        int age = yearsSince(basic.optString("birthday2"));
        if (age >= 0) {
            out.put("age", String.valueOf(age));
        }
        int worked = yearsSince(basic.optString("start_work"));
        if (worked >= 0) {
            out.put("work_year", worked < 1 ? "1年以内" : worked + "年");
        }
        String code = basic.optString("degree_id");
        String name = codeName("12", code, basic.optString("degree_text"));
        for (String[] option : code.isEmpty() ? com.app.lorrera.utils.OptionPickerHelper.getOptions("12") : new String[0][]) {
            code = option[1].equals(name) ? option[0] : code;
        }
        if (!name.isEmpty()) {
            out.put("degree_id", code).put("degree_text", name).put("degree", name).put("degree_name", name);
        }
        return out;
    }

    /** The whole years from a date (yyyy-MM or yyyy-MM-dd) to today; -1 for no date. */
    private static int yearsSince(String date) {
        return yearsBetween(date, "");
    }

    /** The whole years from a date (yyyy-MM or yyyy-MM-dd) to another, or to today for none; -1 for no start. */
    private static int yearsBetween(String date, String end) {
        if (!date.matches("\\d{4}-\\d{2}.*")) {
            return -1;
        }
        java.time.LocalDate until = end.matches("\\d{4}-\\d{2}.*") ? dateOf(end) : java.time.LocalDate.now();
        return java.time.Period.between(dateOf(date), until).getYears();
    }

    private static java.time.LocalDate dateOf(String date) {
        return java.time.LocalDate.parse(date.matches("\\d{4}-\\d{2}-\\d{2}.*") ? date.substring(0, 10) : date.substring(0, 7) + "-01");
    }

    /**
     * The job page's tip about the caller's resume: to create one (with the attachment link), or the
     * parts a started one still lacks.
     */
    private static JSONObject resumeTip(JSONObject resume) throws JSONException {
        if (resume == null) {
            return new JSONObject().put("create_resume_tip", "你还没有简历，创建简历或上传附件简历后即可投递");
        }
        List<String> missing = new ArrayList<>();
        String[][] parts = {{"work", "工作经历"}, {"edu", "教育经历"}};
        for (String[] part : parts) {
            if (resume.optJSONArray(part[0]) == null || resume.getJSONArray(part[0]).length() == 0) {
                missing.add(part[1]);
            }
        }
        JSONObject basic = resume.optJSONObject("basic") == null ? new JSONObject() : resume.getJSONObject("basic");
        return new JSONObject().put("person_user_name", basic.optString("user_name"))
                .put("resume_info_complete", missing.isEmpty() ? "" : "，你的简历还缺少" + String.join("和", missing) + "，完善后招聘者回复");
    }

    private JSONObject getResume(JSONObject account, String part) throws JSONException {
        if ("except_temp".equals(part)) {
            return ok(new JSONObject().put(part, account.has(part) ? account.getJSONObject(part) : new JSONObject()));
        }
        JSONObject resume = resumeOut(resumeOf(account, false));
        if (part == null || part.isEmpty()) {
            // a resume (or an attachment read into one) still needs completing while it has no name
            return ok(resume.put("need_complete", resume.getJSONObject("basic").optString("user_name").isEmpty() ? "1" : "0"));
        }
        Object value = resume.opt(part);
        return ok(new JSONObject().put(part, value == null ? new JSONObject() : value));
    }

    private JSONObject saveResume(JSONObject account, Map<String, String> params) throws JSONException {
        if ("except_temp".equals(params.get("part"))) {
            // the quick profile of a seeker without a resume: kept on the account with the names the form reads
            String jobsorts = first(params, "jobsort_ids").startsWith("[") ? params.get("jobsort_ids") : "[]";
            account.put("except_temp", new JSONObject().put("degree_id", first(params, "degree_id"))
                    .put("degree_text", codeName("12", first(params, "degree_id"), "")).put("start_work", first(params, "start_work"))
                    .put("salary", first(params, "salary")).put("salary_text", codeName("25", first(params, "salary"), ""))
                    .put("jobsorts", named(codes(new JSONArray(jobsorts)), store.codes.optJSONArray("jobsort_data"), jobsorts))
                    .put("areas", named(first(params, "area_ids"), store.areas, "[]")));
            return ok(account.getJSONObject("except_temp"));
        }
        JSONObject resume = resumeOf(account);
        String part = params.containsKey("part") ? params.get("part") : "basic";
        JSONObject fields = new JSONObject();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!Store.CONTROL.contains(e.getKey()) || part.equals("curAddress") && e.getKey().startsWith("map_")) { // the home's place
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
            if (part.equals("expect")) {
                target.put("areas", named(target.optString("area_ids"), store.areas, "[]"));
                target.put("callings", named(target.optString("calling_ids"), store.codes.optJSONArray("calling_data"), "[]"));
                target.put("jobsorts", named(target.optString("jobsort_ids"), store.codes.optJSONArray("jobsort_data"),
                        target.optString("jobsort_ids_data", "[]")));
                // the expected positions by name, as the score page reads them
                StringBuilder station = new StringBuilder();
                for (int i = 0; i < target.getJSONArray("jobsorts").length(); i++) {
                    station.append(i == 0 ? "" : ",").append(target.getJSONArray("jobsorts").getJSONObject(i).optString("name"));
                }
                target.put("station", station.toString());
            }
            if (part.equals("basic")) {
                if (resume.optString("password_stream").isEmpty()) {
                    resume.put("password_stream", String.format("%011d", Math.abs(random.nextLong()) % 100000000000L));
                }
                account.put("user_name", target.optString("user_name"));
                // the names of the degree and job state the form sends by code, as the resume screens read them
                target.put("degree_text", codeName("12", target.optString("degree_id"), target.optString("degree_text")));
                target.put("job_state_text", codeName("15", target.optString("job_state_id"), target.optString("job_state_text")));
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
        if (part.equals("work")) {
            // the tags the form sends as job_tags and the category's name, under the names the resume screens read
            String tags = entry.optString("job_tags");
            entry.put("jobsort_tag", new JSONArray(tags.startsWith("[") ? tags : "[]"));
            String sort = nameOf(store.codes.optJSONArray("jobsort_data"), entry.optString("jobsort_id"));
            entry.put("jobsort_name", sort.isEmpty() ? entry.optString("jobsort_name") : sort);
        }
        resume.put("update_time", Store.now());
        return ok(new JSONObject(entry.toString()).put("id", entry.getString(idKey)));
    }

    /** Input suggestions: companies (whole records) or the schools and majors the stored resumes name. */
    private JSONArray suggest(String type, String keyword) throws JSONException {
        JSONArray out = new JSONArray();
        if (type.equals("company_info")) {
            for (JSONObject company : store.list("companies")) {
                if (company.optString("company_name").contains(keyword)) {
                    out.put(new JSONObject(company.toString()).put("calling_ids", company.optString("calling_id"))
                            .put("size", company.optString("company_size")));
                }
            }
            return out;
        }
        java.util.Set<String> names = new java.util.LinkedHashSet<>();
        for (JSONObject resume : store.list("resumes")) {
            JSONArray edu = resume.optJSONArray("edu");
            for (int i = 0; edu != null && i < edu.length(); i++) {
                String name = edu.getJSONObject(i).optString(type.equals("major") ? "major_desc" : type);
                if (name.contains(keyword)) {
                    names.add(name);
                }
            }
        }
        return new JSONArray(names);
    }

    /**
     * The intention's codes as the app reads them: {code, name}, named from the code table or the app's own list.
     * A keyword the seeker typed in a job category's place comes as its name where the code goes, and
     * comes back as it was sent: the name as its code and its name.
     */
    private JSONArray named(String codes, JSONArray table, String given) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray known = new JSONArray(given.isEmpty() ? "[]" : given);
        for (String code : codes.split(",")) {
            String name = nameOf(table, code);
            for (int i = 0; name.isEmpty() && i < known.length(); i++) {
                JSONObject one = known.getJSONObject(i);
                name = code.equals(one.optString("code")) ? one.optString("name") : "";
            }
            if (!code.isEmpty()) {
                boolean typed = name.isEmpty() && table == store.codes.optJSONArray("jobsort_data");
                out.put(new JSONObject().put("code", code).put("name", typed ? code : name));
            }
        }
        return out;
    }

    /** The name of a code in the app's code tables (OptionPickerHelper), else the name given. */
    private static String codeName(String codeType, String code, String given) {
        for (String[] option : com.app.lorrera.utils.OptionPickerHelper.getOptions(codeType)) {
            if (option[0].equals(code)) {
                return option[1];
            }
        }
        return given;
    }

    /** The codes of {code, name} entries joined by commas, a name standing in for an empty code (JsonUtils.joinCodes). */
    private static String codes(JSONArray entries) throws JSONException {
        return com.app.lorrera.utils.JsonUtils.joinCodes(entries, ",");
    }

    /** The entry of a code table, at any depth, with this code; else null. */
    private static JSONObject codeEntry(JSONArray table, String code) throws JSONException {
        for (int i = 0; table != null && i < table.length(); i++) {
            JSONObject entry = table.getJSONObject(i);
            JSONObject found = code.equals(entry.optString("code")) ? entry : codeEntry(entry.optJSONArray("child"), code);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String nameOf(JSONArray table, String code) throws JSONException {
        for (int i = 0; table != null && i < table.length(); i++) {
            JSONObject entry = table.getJSONObject(i);
            String name = code.equals(entry.optString("code")) ? entry.optString("name") : nameOf(entry.optJSONArray("child"), code);
            if (!name.isEmpty()) {
                return name;
            }
        }
        return "";
    }

    private JSONObject deleteResume(JSONObject account, Map<String, String> params) throws JSONException {
        JSONObject resume = resumeOf(account, false);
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

    /** The resume and company a favourite is kept under. */
    private static Map<String, String> favKey(Object from) throws JSONException {
        Map<String, String> key = new HashMap<>();
        for (String field : new String[]{"resume_id", "company_id"}) {
            key.put(field, from instanceof JSONObject ? ((JSONObject) from).optString(field) : ((Map<?, ?>) from).get(field) + "");
        }
        return key;
    }

    /** The application the request names: by apply_id, or by resume_id and job_id; else null. */
    private JSONObject applyOf(Map<String, String> params) throws JSONException {
        if (first(params, "apply_id").isEmpty() && !first(params, "resume_id").isEmpty() && !first(params, "job_id").isEmpty()) {
            Map<String, String> key = new HashMap<>();
            key.put("resume_id", params.get("resume_id"));
            key.put("job_id", params.get("job_id"));
            List<JSONObject> applies = store.query("applies", key, null);
            return applies.isEmpty() ? null : applies.get(0);
        }
        return store.find("applies", "apply_id", first(params, "apply_id"));
    }

    /**
     * One resume as the recruiter's detail page reads it: contact and the status actions only where
     * the seeker applied to the caller's company; favourite and report as the company left them.
     */
    private JSONObject recruiterResume(JSONObject resume, Map<String, String> params, JSONObject account) throws JSONException {
        JSONObject basic = computed(resume.optJSONObject("basic") == null ? new JSONObject() : resume.getJSONObject("basic"));
        JSONObject expect = resume.optJSONObject("expect") == null ? new JSONObject() : resume.getJSONObject("expect");
        JSONObject apply = applyOf(params);
        Map<String, String> mine = favKey(params);
        JSONArray chatJobs = new JSONArray();
        for (JSONObject job : store.query("positions", java.util.Collections.singletonMap("company_id", params.get("company_id")), null)) {
            if ("1".equals(job.optString("job_state"))) {
                chatJobs.put(job);
            }
        }
        JSONArray bottoms = new JSONArray();
        for (int id : apply == null ? new int[]{6} : new int[]{1, 2, 3, 4, 5, 6}) {
            // an answered application is no longer set pending, unsuitable or notified; a pending one not pending again
            boolean answered = apply != null && !apply.optString("reply_state", "-").equals("-");
            if (id > 3 || !answered && (id != 1 || !"10".equals(apply.optString("status")))) {
                bottoms.put(new JSONObject().put("bottom_id", id));
            }
        }
        JSONObject out = new JSONObject()
                .put("basic_data", new JSONObject().put("person_id", resume.optString("person_id"))
                        .put("user_name", basic.optString("user_name")).put("sex_text", "1".equals(basic.optString("sex")) ? "男" : "女")
                        .put("age", basic.optString("age")).put("degree", basic.optString("degree_text"))
                        .put("work_year", basic.optString("work_year")).put("cur_area_name", basic.optString("cur_area_text"))
                        .put("job_state_text", basic.optString("job_state_text"))
                        .put("photo", basic.optString("photo_display")).put("resume_level", "3").put("near_login_app", "1")
                        .put("is_fav", store.query("resume_favs", mine, null).isEmpty() ? "0" : "1")
                        .put("is_report", store.query("resume_reports", mine, null).isEmpty() ? "0" : "1")
                        .put("audit_data", new JSONObject().put("code", "0")).put("logintime", resume.optString("update_time")))
                // the intention's positions and areas: the seed's texts, else the names an app-saved intention keeps
                .put("exp", new JSONObject().put("new_exp_job", expect.optString("jobsort_text",
                                com.app.lorrera.utils.JsonUtils.joinField(expect.optJSONArray("jobsorts"), "+", "name")))
                        .put("exp_salary", expect.optString("salary_text")).put("exp_area_names", expect.optString("area_text",
                                com.app.lorrera.utils.JsonUtils.joinField(expect.optJSONArray("areas"), "+", "name"))))
                .put("other_data", new JSONObject().put("is_show_linkway", apply == null ? "0" : "1").put("has_get_linkway", "1")
                        .put("mobile_phone", apply == null ? "" : basic.optString("mobile_phone")).put("email", basic.optString("email"))
                        .put("show_true_phone", true).put("is_first_chat", chatOf(params.get("company_id"), resume.optString("person_id")) == null ? "1" : "0")
                        .put("msg_template_content", autoGreeting(account, false, params.get("company_id"), resume.optString("person_id"))))
                .put("rong_data", new JSONObject().put("rong_id", "p" + resume.optString("person_id"))
                        .put("rong_name", basic.optString("user_name")).put("rong_image", basic.optString("photo_display")))
                .put("mark_data", new JSONArray(store.list("resume_tags")))
                .put("report_data", new JSONArray(store.list("resume_report_types")))
                .put("bottom_botton2", bottoms).put("chat_jobs", chatJobs)
                .put("share_data", new JSONObject().put("share_tile", basic.optString("user_name") + "的简历")
                        .put("share_link", baseUrl + "/appcom/?apiname=resume&resume_id=" + resume.getString("resume_id")));
        String[][] lists = {{"work", "resume_works"}, {"edu", "resume_edus"}, {"project", "resume_projects"},
                {"language", "resume_languages"}, {"skill", "resume_skills"}, {"certificate", "resume_certificates"},
                {"winning", "winning_list"}, {"album", "resume_albums"}};
        for (String[] list : lists) {
            out.put(list[1], resume.optJSONArray(list[0]) == null ? new JSONArray() : resume.getJSONArray(list[0]));
        }
        out.put("resume_trains", new JSONArray());
        if (apply != null) {
            out.put("chat_job_info", store.find("positions", "job_id", apply.optString("job_id")));
        }
        return out;
    }

    /**
     * refuse_apply (the application id, else every unanswered one) and refuse_apply_job (those of the
     * job_ids, which is_stop 1 also ends): the company's unanswered applications move to the refused
     * list; the answer counts the ended positions that still have unanswered ones.
     */
    private JSONObject refuse(Map<String, String> params) throws JSONException {
        String jobs = "," + first(params, "job_ids") + ",";
        int count = 0;
        for (JSONObject apply : store.query("applies", java.util.Collections.singletonMap("company_id", params.get("company_id")), null)) {
            boolean hit = !first(params, "id").isEmpty() ? apply.optString("id").equals(params.get("id"))
                    : jobs.length() <= 2 || jobs.contains("," + apply.optString("job_id") + ",");
            if (hit && apply.optString("reply_state", "-").equals("-")) {
                apply.put("reply_state", "refuse");
                count++;
            }
        }
        for (String stop : "1".equals(params.get("is_stop")) ? first(params, "job_ids").split(",") : new String[0]) {
            JSONObject ended = store.find("positions", "job_id", stop);
            if (ended != null && ended.optString("company_id").equals(params.get("company_id"))) {
                ended.put("job_state", "2");
            }
        }
        return stopJobs(params.get("company_id")).put("refused_num", String.valueOf(count));
    }

    /**
     * get_read_job_resume: the resumes of the seekers who viewed the company's open positions (the
     * seeker side's set_jobvisit_history), or of one of them (select_job_id), the latest first, and what it publishes.
     */
    private JSONObject viewers(Map<String, String> params, String shape) throws JSONException {
        JSONArray jobs = new JSONArray();
        JSONArray choices = new JSONArray().put(new JSONObject().put("select_job_id", "").put("select_job_name", "全部职位"));
        List<String> jobIds = new ArrayList<>();
        for (JSONObject job : store.query("positions", java.util.Collections.singletonMap("company_id", params.get("company_id")), null)) {
            if ("1".equals(job.optString("job_state"))) {
                jobs.put(job);
                jobIds.add(job.optString("job_id"));
                choices.put(new JSONObject().put("select_job_id", job.optString("job_id")).put("select_job_name", job.optString("station")));
            }
        }
        List<String> persons = new ArrayList<>();
        List<JSONObject> resumes = new ArrayList<>();
        List<JSONObject> visits = new ArrayList<>(store.list("visits"));
        java.util.Collections.reverse(visits); // the latest visitor first, as the seeker's own 谁看过我 has them
        for (JSONObject visit : visits) {
            JSONObject job = store.find("positions", "job_flag", visit.optString("job_flag"));
            String person = visit.optString("person_id");
            if (job != null && jobIds.contains(job.optString("job_id")) && !persons.contains(person)
                    && (first(params, "select_job_id").isEmpty() || params.get("select_job_id").equals(job.optString("job_id")))) {
                persons.add(person);
                for (JSONObject summary : resumeSummaries(java.util.Collections.singletonMap("person_id", person))) {
                    resumes.add(summary.put("visit_station", job.optString("station"))); // 查看职位: the position viewed last
                }
            }
        }
        JSONObject reply = page(resumes, params, shape);
        reply.getJSONObject("page").put("has_job", jobs.length() > 0).put("has_pub_job", jobs.length() > 0 ? "1" : "0")
                .put("pub_job_count", String.valueOf(jobs.length())).put("default_select_job_name", "全部职位")
                .put("select_job_list", choices);
        return reply;
    }

    /**
     * set_more_bottom: 7 (share) answers the company's other HR accounts to forward to; 2 (unsuitable)
     * and 3 (notified) move the application to the refused or invited list, 3 with the interview at
     * audition_time; 1 keeps it unanswered as pending (status 10); 4 is the interview's result.
     */
    private JSONArray moreBottom(Map<String, String> params, JSONObject account) throws JSONException {
        JSONArray hrs = new JSONArray();
        if ("7".equals(params.get("bottom_id"))) {
            for (JSONObject other : store.query("accounts", java.util.Collections.singletonMap("company_id", params.get("company_id")), null)) {
                if (!other.optString("account_id").isEmpty() && other != account) {
                    hrs.put(hrOf("account_id", other.getString("account_id")));
                }
            }
        } else if (applyOf(params) != null && ("2".equals(params.get("bottom_id")) || "3".equals(params.get("bottom_id")))) {
            applyOf(params).put("reply_state", "2".equals(params.get("bottom_id")) ? "refuse" : "invite");
        } else if (applyOf(params) != null && "1".equals(params.get("bottom_id"))) {
            applyOf(params).put("status", "10");
        }
        if ("3".equals(params.get("bottom_id"))) {
            invite(params, account);
        } else if ("4".equals(params.get("bottom_id")) && store.find("invites", "invite_id", params.get("invite_id")) != null) {
            store.find("invites", "invite_id", params.get("invite_id")).put("status", first(params, "audition_result"));
        }
        return hrs;
    }

    /**
     * An interview the recruiter sets for a resume (through its application, or resume_id and job_id):
     * kept in invites with the candidate, the position and the company, so that the interview list
     * (time) and the seeker's notices and list (audition_time, auditiontime, companyname) show it.
     */
    private JSONObject invite(Map<String, String> params, JSONObject account) throws JSONException {
        JSONObject apply = applyOf(params);
        JSONObject resume = store.find("resumes", "resume_id", apply != null ? apply.optString("resume_id") : first(params, "resume_id"));
        if (resume == null || account == null) {
            return null;
        }
        JSONObject basic = resume.optJSONObject("basic") == null ? new JSONObject() : resume.getJSONObject("basic");
        JSONObject company = store.find("companies", "company_id", account.optString("company_id"));
        JSONObject job = store.find("positions", "job_id", apply != null ? apply.optString("job_id") : first(params, "job_id"));
        String time = first(params, "audition_time");
        Map<String, String> fields = new HashMap<>();
        fields.put("invite_id", first(params, "invite_id"));
        fields.put("resume_id", resume.getString("resume_id"));
        fields.put("apply_id", apply == null ? "" : apply.optString("apply_id"));
        fields.put("job_id", job == null ? "" : job.optString("job_id"));
        fields.put("person_id", resume.optString("person_id"));
        fields.put("company_id", account.optString("company_id"));
        fields.put("user_name", basic.optString("user_name"));
        fields.put("photo", basic.optString("photo_display"));
        fields.put("mobile_phone", basic.optString("mobile_phone"));
        fields.put("salary", job == null ? "" : job.optString("salary_text"));
        fields.put("companyname", company == null ? "" : company.optString("company_name"));
        fields.put("time", time);
        fields.put("audition_time", time);
        fields.put("auditiontime", time);
        fields.put("audition_address", first(params, "audition_address").isEmpty() && company != null ? company.optString("address") : first(params, "audition_address"));
        fields.put("audition_link_man", first(params, "audition_link_man").isEmpty() ? account.optString("user_name") : params.get("audition_link_man"));
        fields.put("audition_link_tel", first(params, "audition_link_tel").isEmpty() ? account.optString("mobile_phone") : params.get("audition_link_tel"));
        fields.put("audition_remark", first(params, "audition_remark"));
        fields.put("status", "4");
        fields.put("result", "");
        if (apply != null) {
            apply.put("reply_state", "invite");
        }
        return store.save("invites", "invite_id", fields, account.optString("account_id")).put("time", time); // time is not kept by save
    }

    /**
     * get_invite_list: the company's interviews, type 1 those from today on (2 those of past days);
     * time 1-4 those made today or within 3, 7 or 30 days; result the interview's status; station.
     */
    private List<JSONObject> interviews(Map<String, String> params) throws JSONException {
        String today = Store.now().substring(0, 10);
        int[] days = {0, 1, 3, 7, 30};
        int within = days[Math.max(0, Math.min(4, parseInt(first(params, "time"), 0)))];
        String since = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() - (within - 1) * 86400000L));
        Map<String, String> own = new HashMap<>();
        own.put("company_id", params.get("company_id"));
        own.put("station", first(params, "station"));
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject interview : store.query("invites", own, null)) {
            String day = interview.optString("time");
            boolean past = !day.isEmpty() && day.compareTo(today) < 0;
            if (past == "2".equals(params.get("type")) && (within == 0 || interview.optString("add_time").compareTo(since) >= 0)
                    && (first(params, "result").isEmpty() || "0".equals(params.get("result")) || params.get("result").equals(interview.optString("status")))) {
                shown.add(interview.put("result_seen", interview.optString("result")));
            }
        }
        return shown;
    }

    /** The chat of a company with a seeker, or null while they have none. */
    private JSONObject chatOf(String companyId, String person) {
        JSONObject chat = null;
        for (JSONObject one : store.list("chats")) {
            chat = one.optString("company_id").equals(companyId) && one.optString("person_id").equals(person) ? one : chat;
        }
        return chat;
    }

    /** The account's default greeting while its auto-greeting is on and the two sides have no chat yet; else "". */
    private String autoGreeting(JSONObject account, boolean seeker, String companyId, String person) throws JSONException {
        if (account == null || !"1".equals(account.optString("is_auto")) || chatOf(companyId, person) != null) {
            return "";
        }
        for (JSONObject phrase : store.query(seeker ? "phrases" : "person_phrases", java.util.Collections.emptyMap(),
                account.optString(seeker ? "person_id" : "account_id"))) {
            if ("1".equals(phrase.optString("is_default"))) {
                return phrase.optString("content");
            }
        }
        return "";
    }

    /** Keeps that a company and a seeker chat (about a position); the side that opened it first started it. */
    private JSONObject noteChat(String companyId, String person, String jobId, String side) throws JSONException {
        JSONObject chat = null;
        for (JSONObject one : store.list("chats")) {
            if (one.optString("company_id").equals(companyId) && one.optString("person_id").equals(person)) {
                chat = one;
            }
        }
        if (chat == null) {
            chat = new JSONObject().put("company_id", companyId).put("person_id", person).put("started", side);
            store.list("chats").add(chat);
        }
        if (!jobId.isEmpty()) {
            chat.put("job_id", jobId);
        }
        return chat.put("by_" + side, "1");
    }

    /**
     * One chat of the company with a seeker (IM id p<person_id>) as the message list reads it: its
     * position, and its status: 6 unsuitable or refused, 5 passed the interview, 4 accepted it, 3
     * invited, 7 started by the company, else 8 (the seeker wrote or applied: to be answered).
     */
    private JSONObject chatRow(String companyId, String imId) throws JSONException {
        String person = imId.replaceFirst("^p", "");
        JSONObject chat = new JSONObject();
        for (JSONObject one : store.list("chats")) {
            chat = one.optString("company_id").equals(companyId) && one.optString("person_id").equals(person) ? one : chat;
        }
        JSONObject apply = null;
        JSONObject invite = null;
        for (JSONObject one : store.list("applies")) {
            apply = one.optString("company_id").equals(companyId) && one.optString("person_id").equals(person) ? one : apply;
        }
        for (JSONObject one : store.list("invites")) {
            invite = one.optString("company_id").equals(companyId) && one.optString("person_id").equals(person) ? one : invite;
        }
        String state = apply == null ? "" : apply.optString("reply_state", "-");
        int status = chat.has("unsuitable") || state.equals("refuse") || invite != null && "2".equals(invite.optString("status")) ? 6
                : invite != null && "1".equals(invite.optString("status")) ? 5 : invite != null && "1".equals(invite.optString("result")) ? 4
                : invite != null || state.equals("invite") ? 3 : apply == null && "company".equals(chat.optString("started")) ? 7 : 8;
        String jobId = chat.optString("job_id", apply != null ? apply.optString("job_id") : invite != null ? invite.optString("job_id") : "");
        JSONObject job = store.find("positions", "job_id", jobId);
        JSONObject resume = store.find("resumes", "person_id", person);
        JSONObject basic = resume == null || resume.optJSONObject("basic") == null ? new JSONObject() : resume.getJSONObject("basic");
        JSONObject company = store.find("companies", "company_id", companyId);
        return new JSONObject().put("person_account", imId).put("person_id", person)
                .put("resume_id", resume == null ? "" : resume.optString("resume_id")).put("user_name", basic.optString("user_name"))
                .put("job_id", jobId).put("station", job == null ? "" : job.optString("station"))
                .put("company_name", company == null ? "" : company.optString("company_name")).put("chat_status", status)
                .put("is_communication", chat.has("by_person") && chat.has("by_company") ? 1 : 0);
    }

    /** The company's ended positions that still have unanswered applications, with their counts. */
    private JSONObject stopJobs(String companyId) throws JSONException {
        JSONArray stopped = new JSONArray();
        int total = 0;
        for (JSONObject job : store.query("positions", java.util.Collections.singletonMap("company_id", companyId), null)) {
            int waiting = 0;
            for (JSONObject apply : store.list("applies")) {
                waiting += apply.optString("job_id").equals(job.optString("job_id")) && apply.optString("reply_state", "-").equals("-") ? 1 : 0;
            }
            if ("2".equals(job.optString("job_state")) && waiting > 0) {
                stopped.put(new JSONObject().put("job_id", job.optString("job_id")).put("station", job.optString("station")).put("num", waiting));
                total += waiting;
            }
        }
        return new JSONObject().put("stop_job_list", stopped).put("stop_job_num", stopped.length()).put("stop_job_apply_num", total);
    }

    /**
     * The recruiter home page's settings (get_refresh_info, and the first page of find_resume): distance
     * sorting where the caller is in Chongqing (map_x, map_y), the terms and whether they wait for
     * agreement, the interviews the seekers answered since the list was last read.
     */
    private JSONObject homeInfo(JSONObject account, Map<String, String> params) throws JSONException {
        double x = parseDouble(params.get("map_x"));
        double y = parseDouble(params.get("map_y"));
        List<JSONObject> terms = store.list("agreements");
        return new JSONObject().put("is_cq_city", x >= 105.2 && x <= 110.2 && y >= 28.1 && y <= 32.2 ? "1" : "0")
                .put("agreement_word", terms.isEmpty() ? "" : terms.get(0).optString("agreement_word"))
                .put("need_agreement", account != null && account.has("agreed") ? "0" : "1")
                .put("new_interview_msg_num", account == null ? 0 : answeredInterviews(account.optString("company_id")));
    }

    private static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The company's interviews whose seeker answered since the interview list last showed them. */
    private int answeredInterviews(String companyId) {
        int answered = 0;
        for (JSONObject interview : store.list("invites")) {
            answered += companyId.equals(interview.optString("company_id")) && !interview.optString("result").isEmpty()
                    && !interview.optString("result").equals(interview.optString("result_seen")) ? 1 : 0;
        }
        return answered;
    }

    /**
     * check_new_msg: for a recruiter the unread applications, the answered interviews and the notices not yet
     * fetched (get_interaction_msg); for a seeker
     * the unread replies to its posts and the others' posts since it last read the post list, and the
     * part-time and public-recruitment postings since it last opened their find-tab pages.
     */
    private JSONObject newMessages(JSONObject account, boolean seeker, Map<String, String> params) throws JSONException {
        if (!seeker) {
            int unread = 0;
            for (JSONObject apply : store.query("applies", java.util.Collections.singletonMap("company_id", params.get("company_id")), null)) {
                unread += apply.optString("reply_state", "-").equals("-") && !apply.has("is_read") ? 1 : 0;
            }
            int notices = 0;
            for (JSONObject notice : store.list("messages")) {
                notices += account.optString("company_id").equals(notice.optString("company_id"))
                        && !("," + notice.optString("handed_to") + ",").contains("," + account.optString("account_id") + ",") ? 1 : 0;
            }
            return new JSONObject().put("apply_not_read_num", unread).put("interation_msg", notices)
                    .put("new_interview_msg_num", String.valueOf(answeredInterviews(account.optString("company_id"))));
        }
        String owner = account.getString("person_id");
        int posts = 0;
        for (JSONObject post : store.list("gossips")) {
            posts += !owner.equals(post.optString("owner")) && post.optString("add_time").compareTo(account.optString("gossip_seen")) > 0 ? 1 : 0;
        }
        return new JSONObject().put("gossip_unwatchcount", repliesTo(owner, false).size()).put("new_gossip_count", posts)
                .put("new_part_job_count", unseen("part_job", account)).put("new_pubjob_count", unseen("public_recruit", account));
    }

    /** The postings of a find-tab page (part_job, public_recruit) added since the seeker last opened it. */
    private int unseen(String page, JSONObject account) {
        int count = 0;
        for (JSONObject post : store.list(page)) {
            count += post.optString("add_time").compareTo(account.optString(page + "_seen")) > 0 ? 1 : 0;
        }
        return count;
    }

    /**
     * Whether a resume passes the home list's and the recommendations' filters: the position's job
     * family (job_flag or job_id, the first two digits of its jobsort), age (0, as a saved search sends 不限, is none), years of work (none is 0; 11, the
     * top of 最近职位's bar, is 不限), degree (its level, n for the degree table's nth; the talent search's 0 is 不限),
     * height and the expected salary in thousands, each between its lower and upper bound where one is sent;
     * the talent search's has_photo (1 a head or life photo, 2 none, 组合搜索's 0 不限) and jsi (the job state's code). Sex is
     * Store.matches' (the talent search's 0, 不限, is taken out before).
     */
    private boolean suits(JSONObject resume, Map<String, String> params, boolean byPosition) {
        JSONObject job = store.find("positions", "job_flag", first(params, "job_flag"));
        job = job == null ? store.find("positions", "job_id", first(params, "job_id")) : job;
        String family = job == null || job.optString("jobsort").length() < 2 ? "" : job.optString("jobsort").substring(0, 2);
        boolean ofFamily = resume.optString("jobsort").startsWith(family);
        JSONArray sorts = resume.optJSONArray("jobsorts");
        for (int i = 0; sorts != null && i < sorts.length(); i++) {
            ofFamily |= sorts.optJSONObject(i) != null && sorts.optJSONObject(i).optString("code").startsWith(family);
        }
        if (byPosition && !ofFamily) {
            return false;
        }
        Map<String, String> bounds = new HashMap<>(params);
        bounds.remove("workyear_max", "11");
        bounds.remove("degree_min", "0");
        bounds.remove("degree_max", "0");
        bounds.remove("age_lower", "0");
        bounds.remove("age_upper", "0");
        bounds.remove("has_photo", "0");
        // whole years since the work start, else the stored years; the degree's level from its code (computed gives both)
        int worked = yearsSince(resume.optString("start_work"));
        int degree = -1;
        String[][] degrees = com.app.lorrera.utils.OptionPickerHelper.getOptions("12");
        for (int i = 0; i < degrees.length; i++) {
            degree = degrees[i][0].equals(resume.optString("degree_id")) ? i + 1 : degree;
        }
        JSONObject whole = store.find("resumes", "resume_id", resume.optString("resume_id"));
        boolean photo = !resume.optString("photo_display").isEmpty()
                || whole != null && whole.optJSONArray("album") != null && whole.optJSONArray("album").length() > 0;
        return within(leadingInt(resume.optString("age")), bounds, "age_lower", "age_upper")
                && within(worked >= 0 ? worked : Math.max(0, leadingInt(resume.optString("work_year"))), bounds, "workyear_min", "workyear_max")
                && within(degree, params, "degree_id_min", "degree_id_max")
                && within(degree, bounds, "degree_min", "degree_max")
                && within(leadingInt(resume.optString("stature")), params, "stature_min", "stature_max")
                && (first(bounds, "has_photo").isEmpty() || photo == "1".equals(params.get("has_photo")))
                && (first(params, "jsi").isEmpty() || params.get("jsi").equals(resume.optString("job_state_id")))
                && within(leadingInt(resume.optString("salary_text")) / 1000, params, "salary_min", "salary_max");
    }

    /**
     * Whether a position passes the seeker's list filters (home and job list): the fields of Store.matches;
     * the salary range in yuan against its own; years of work, "03" three and more, "088" new graduates;
     * fast_reply's two-digit codes, 01 most applications answered, 02 urgent, 03 a famous company, 07 an HR
     * to chat with, while 05 and 06 leave out training schools (recruit_type 3) and agencies (2, -1, 4);
     * and the keywords chosen per category (jobsort_tag_json) among its station_category_tag.
     */
    private boolean jobFits(JSONObject job, Map<String, String> params) {
        java.util.regex.Matcher pay = java.util.regex.Pattern.compile("(\\d+)\\D+(\\d+)").matcher(job.optString("salary_text"));
        boolean paid = pay.find();
        if (!Store.matches(job, params, null)
                || !first(params, "salary_min").isEmpty() && (!paid || parseInt(pay.group(2), 0) < parseInt(params.get("salary_min"), 0))
                || !first(params, "salary_max").isEmpty() && (!paid || parseInt(pay.group(1), 0) > parseInt(params.get("salary_max"), 0))) {
            return false;
        }
        boolean fits = first(params, "workyear").isEmpty();
        for (String code : first(params, "workyear").split(",")) {
            int need = leadingInt(job.optString("workyear_text"));
            fits |= code.equals("088") ? job.has("workyear_text") && need <= 0 : need >= parseInt(code, Integer.MAX_VALUE);
        }
        String codes = first(params, "fast_reply").replace(",", "");
        JSONObject firm = store.find("companies", "company_id", job.optString("company_id"));
        for (int i = 0; fits && i + 2 <= codes.length(); i += 2) {
            String code = codes.substring(i, i + 2);
            int[] answered = new int[2];
            for (JSONObject apply : code.equals("01") ? store.query("applies", java.util.Collections.singletonMap("company_id", job.optString("company_id")), null) : new ArrayList<JSONObject>()) {
                answered[0]++;
                answered[1] += apply.optString("reply_state", "-").equals("-") ? 0 : 1;
            }
            boolean has = code.equals("01") ? answered[0] > 0 && answered[1] * 5 >= answered[0] * 4
                    : code.equals("02") ? "1".equals(job.optString("is_urgent"))
                    : code.equals("03") ? firm != null && Arrays.asList("1", "2", "3").contains(firm.optString("is_famous"))
                    : code.equals("07") ? store.find("accounts", "company_id", job.optString("company_id")) != null
                    : code.equals("05") ? "3".equals(job.optString("recruit_type")) : Arrays.asList("2", "-1", "4").contains(job.optString("recruit_type"));
            fits = has != (code.equals("05") || code.equals("06"));
        }
        boolean chosen = false;
        boolean tagged = false;
        try {
            JSONArray tags = new JSONArray(first(params, "jobsort_tag_json").startsWith("[") ? params.get("jobsort_tag_json") : "[]");
            for (int i = 0; i < tags.length(); i++) {
                JSONArray words = tags.getJSONObject(i).optJSONArray("station_category_tag");
                for (int j = 0; words != null && j < words.length(); j++) {
                    chosen = true;
                    tagged |= job.optString("jobsort").startsWith(tags.getJSONObject(i).optString("code"))
                            && String.valueOf(job.optJSONArray("station_category_tag")).contains(JSONObject.quote(words.getString(j)));
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return fits && (tagged || !chosen);
    }

    /**
     * Sorts the rows nearest to the request's point (map_x, map_y) first, each a copy with its distance as
     * the lists show it; a row whose place (placeOf) has no coordinates goes last without one. Without a
     * point (none, or the location service's 4.9E-324 for no fix) the order stays.
     */
    private static void byDistance(List<JSONObject> rows, Map<String, String> params,
                                   java.util.function.Function<JSONObject, JSONObject> placeOf) throws JSONException {
        double x = Math.toRadians(parseDouble(params.get("map_x")));
        double y = Math.toRadians(parseDouble(params.get("map_y")));
        if (Math.abs(x) < 1e-9 && Math.abs(y) < 1e-9) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = new JSONObject(rows.get(i).toString());
            JSONObject at = placeOf.apply(row);
            double km = Double.MAX_VALUE;
            if (at != null && !at.optString("map_x").isEmpty()) {
                double x2 = Math.toRadians(parseDouble(at.optString("map_x")));
                double y2 = Math.toRadians(parseDouble(at.optString("map_y")));
                km = 12742 * Math.asin(Math.sqrt(Math.pow(Math.sin((y2 - y) / 2), 2)
                        + Math.cos(y) * Math.cos(y2) * Math.pow(Math.sin((x2 - x) / 2), 2)));
            }
            rows.set(i, row.put("km", km).put("distance", km == Double.MAX_VALUE ? ""
                    : km < 1 ? Math.round(km * 1000) + "m" : String.format(java.util.Locale.US, "%.1fkm", km)));
        }
        rows.sort(java.util.Comparator.comparingDouble(row -> row.optDouble("km")));
    }

    /** The first number in a text ("3年" is 3), or -1 for none. */
    private static int leadingInt(String text) {
        java.util.regex.Matcher number = java.util.regex.Pattern.compile("\\d+").matcher(text);
        return number.find() ? parseInt(number.group(), -1) : -1;
    }

    private static boolean within(int value, Map<String, String> params, String lower, String upper) {
        int low = parseInt(first(params, lower), Integer.MIN_VALUE);
        int high = parseInt(first(params, upper), Integer.MAX_VALUE);
        return value < 0 ? low == Integer.MIN_VALUE && high == Integer.MAX_VALUE : value >= low && value <= high;
    }

    /** delete_resume for a recruiter: its application (type apply), interview (invite) or downloaded resume (download) of that id. */
    private JSONObject deleteFromList(Map<String, String> params) throws JSONException {
        String coll = "invite".equals(params.get("type")) ? "invites" : "download".equals(params.get("type")) ? "downloads" : "applies";
        for (JSONObject record : store.query(coll, java.util.Collections.singletonMap("company_id", params.get("company_id")), null)) {
            if (record.optString("id").equals(first(params, "id"))) {
                store.list(coll).remove(record);
                return ok(null);
            }
        }
        return fail(-1, "对不起，没找到您要的信息！");
    }

    /**
     * The recruiter's view of the seekers' resumes: basic and expect fields in one record without
     * the phone number, filtered by the request.
     */
    private List<JSONObject> resumeSummaries(Map<String, String> params) throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject resume : store.list("resumes")) {
            JSONObject summary = new JSONObject().put("resume_id", resume.getString("resume_id"))
                    .put("person_id", resume.optString("person_id")).put("update_time", resume.optString("update_time"))
                    .put("refresh_time", resume.optString("update_time")); // the rows' time: when the resume was last saved
            for (String part : new String[]{"expect", "basic"}) {
                JSONObject fields = part.equals("basic") && resume.has(part) ? computed(resume.getJSONObject(part)) : resume.optJSONObject(part);
                for (Iterator<String> it = fields == null ? new JSONObject().keys() : fields.keys(); it.hasNext(); ) {
                    String key = it.next();
                    summary.put(key, fields.get(key));
                }
            }
            summary.remove("mobile_phone");
            summary.put("salary", summary.optString("salary_text")); // the intention's salary in words, not its code
            summary.put("photo", summary.optString("photo_display")); // the head photo the rows show
            JSONObject who = store.find("accounts", "person_id", resume.optString("person_id"));
            summary.put("is_open", who == null ? "1" : who.optString("is_open", "1")); // 0: hidden (set_open), as the rows mark it
            summary.put("sex_name", "1".equals(summary.optString("sex")) ? "男" : "2".equals(summary.optString("sex")) ? "女" : ""); // the lists' icons read the name
            if (!summary.optString("user_name").isEmpty() && Store.matches(summary, params, null)) {
                all.add(withLastWork(summary, resume.optJSONArray("work")));
            }
        }
        return all;
    }

    /**
     * A resume row with its latest work experience (the last started) as the lists show it: the position and how
     * long it lasted, to its end or, for 至今 (no end), to today; alone (last_work_station, last_work_time) and as
     * the line 最近职位：position(time) (last_work_string). A resume without work experience gets none, one without
     * a start date no time.
     */
    private static JSONObject withLastWork(JSONObject summary, JSONArray works) throws JSONException {
        JSONObject last = null;
        for (int i = 0; works != null && i < works.length(); i++) {
            JSONObject work = works.getJSONObject(i);
            last = last == null || work.optString("start_time").compareTo(last.optString("start_time")) >= 0 ? work : last;
        }
        if (last == null) {
            return summary;
        }
        int lasted = yearsBetween(last.optString("start_time"), last.optString("end_time"));
        String time = lasted < 0 ? "" : lasted < 1 ? "1年以内" : lasted + "年"; // none without a start
        return summary.put("last_work_station", last.optString("station")).put("last_work_time", time)
                .put("last_work_string", "最近职位：" + last.optString("station") + (time.isEmpty() ? "" : "(" + time + ")"));
    }

    /** The app's service number, which the promotion fund is bought through (the app dials it elsewhere too). */
    private static final String SERVICE_PHONE = "4000000000";

    /**
     * The operations of the names that keep or check something small: money records, the seeker's
     * interaction messages, chat card states and chat notes, a chat's candidate, free contact, notices
     * to a company, a company registered from the seeker side, the recruiter's home notices and the
     * real-person check.
     */
    private JSONObject kept(String op, String api, String coll, String idKey, Map<String, String> params, JSONObject account,
                            boolean seeker) throws JSONException {
        if (account == null && !op.equals("company_register") && !op.equals("hotwords")) {
            return fail(-3, "请先登录");
        }
        String companyId = account == null ? "" : account.optString("company_id");
        String owner = account == null ? "" : account.optString(seeker ? "person_id" : "account_id");
        switch (op) {
            case "money":
                return moneyRecords(api, coll, params, companyId);
            case "interaction":
                return ok(interactions(account));
            case "state": {
                // the caller's choice on a chat card (by its id): set_ names keep it, get_ names read it back
                String key = first(params, idKey);
                if (key.isEmpty()) {
                    return fail(-1, "对不起，没找到您要的信息！");
                }
                JSONObject state = null;
                for (JSONObject one : store.list(coll)) {
                    state = key.equals(one.optString("card_id")) && owner.equals(one.optString("owner")) ? one : state;
                }
                if (!api.startsWith("get")) {
                    if (state == null) {
                        state = new JSONObject().put("card_id", key).put("owner", owner);
                        store.list(coll).add(state);
                    }
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        if (!Store.CONTROL.contains(e.getKey())) {
                            state.put(e.getKey(), e.getValue());
                        }
                    }
                }
                return ok(state == null ? new JSONObject() : state);
            }
            case "chatnote": {
                // the seeker's chat with an HR (account_id or rong_id, c<account_id>): a greeting sent, or the chat read
                JSONObject hr = store.find("accounts", "account_id", first(params, "account_id", "rong_id").replaceFirst("^c", ""));
                if (hr == null || hr.optString("company_id").isEmpty()) {
                    return fail(-1, "对不起，没找到您要的信息！");
                }
                return ok(noteChat(hr.optString("company_id"), owner, first(params, "job_id"), "person").put(idKey, Store.now()));
            }
            case "chatrows": {
                // the seeker's chats with HRs (IM ids c<account_id>): those named, else all it has
                List<String> ids = new ArrayList<>(Arrays.asList(first(params, "ids", "person_id").split(",")));
                if (ids.get(0).isEmpty()) {
                    ids.clear();
                    for (JSONObject chat : store.query("chats", java.util.Collections.singletonMap("person_id", owner), null)) {
                        JSONObject hr = hrOf("company_id", chat.optString("company_id"));
                        if (hr.has("account_id")) {
                            ids.add("c" + hr.getString("account_id"));
                        }
                    }
                }
                JSONArray rows = new JSONArray();
                for (String imId : ids) {
                    JSONObject hr = hrOf("account_id", imId.replaceFirst("^c", ""));
                    if (hr == null) {
                        continue;
                    }
                    JSONObject chat = new JSONObject();
                    for (JSONObject one : store.list("chats")) {
                        chat = one.optString("company_id").equals(hr.optString("company_id")) && one.optString("person_id").equals(owner) ? one : chat;
                    }
                    JSONObject job = store.find("positions", "job_id", chat.optString("job_id"));
                    rows.put(new JSONObject().put("wangyi_account", imId).put("person_account", "wangyi_account")
                            .put("job_flag", job == null ? "" : job.optString("job_flag")).put("station", job == null ? "" : job.optString("station"))
                            .put("company_name", hr.optString("company_name")).put("hr_station", hr.optString("station"))
                            .put("chat_status", chat.has("by_person") ? 1 : 0)
                            .put("is_communication", chat.has("by_person") && chat.has("by_company") ? 1 : 0).put("account_filtered", "0"));
                }
                return ok(rows);
            }
            case "chatresume": {
                // the candidate of a recruiter's chat (rong_id p<person_id>) as its resume card reads it
                JSONObject resume = store.find("resumes", "person_id", first(params, "rong_id").replaceFirst("^p", ""));
                if (resume == null) {
                    return fail(-1, "对不起，没找到您要的信息！");
                }
                JSONObject out = resumeOut(resume);
                JSONObject card = out.optJSONObject("basic") == null ? new JSONObject() : out.getJSONObject("basic");
                JSONObject expect = out.optJSONObject("expect");
                for (Iterator<String> it = expect == null ? new JSONObject().keys() : expect.keys(); it.hasNext(); ) {
                    String field = it.next();
                    if (!card.has(field)) {
                        card.put(field, expect.get(field));
                    }
                }
                return ok(card.put("resume_id", resume.getString("resume_id")));
            }
            case "linkway": {
                // a candidate's contact (person_id), free once it applied to the caller's company
                JSONObject resume = store.find("resumes", "person_id", first(params, "person_id"));
                Map<String, String> key = new HashMap<>();
                key.put("resume_id", resume == null ? "-" : resume.getString("resume_id"));
                key.put("company_id", companyId);
                if (resume == null || store.query("applies", key, null).isEmpty()) {
                    return fail(-1, "只有投递过贵公司的求职者可以免费获取联系方式");
                }
                if (store.query(coll, key, null).isEmpty()) {
                    store.list(coll).add(new JSONObject(key).put("account_id", owner).put("add_time", Store.now()));
                }
                JSONObject basic = resume.optJSONObject("basic") == null ? new JSONObject() : resume.getJSONObject("basic");
                return ok(new JSONObject().put("mobile_phone", basic.optString("mobile_phone")).put("email", basic.optString("email"))
                        .put("is_show_linkway", "1").put("has_get_linkway", "1"));
            }
            case "notify": {
                // a seeker asks a company to show its photos (type 1) or products (type 2): a notice to the company
                JSONObject company = store.find("companies", "company_id", first(params, "company_id"));
                if (company == null) {
                    return fail(-1, "对不起，没找到您要的信息！");
                }
                String what = "2".equals(params.get("type")) ? "产品介绍" : "公司照片";
                store.list("messages").add(new JSONObject().put("company_id", company.getString("company_id")).put("type", "1")
                        .put("title", "求职者提醒").put("msg", "有求职者希望看到贵公司的" + what + "，请及时上传").put("create_time", Store.now()));
                return ok(null);
            }
            case "company_register": {
                // the seeker side's company sign-up: the same company and first account as the recruiter's register page
                Map<String, String> form = new HashMap<>(params);
                form.put("account_user_name", first(params, "user_id"));
                form.put("user_name", first(params, "link_man"));
                form.put("mobile_phone", account == null ? "" : account.optString("mobile_phone"));
                return first(params, "company_name").trim().isEmpty() ? fail(-1, "请填写公司名称") : registerCompany(form);
            }
            case "home_notice": {
                // company_info_notice: the position screen's banner; get_home_notice: the home's audit warning and checks
                JSONObject company = store.find("companies", "company_id", companyId);
                company = company == null ? new JSONObject() : company;
                boolean audited = "1".equals(company.optString("is_audit"));
                String audit = baseUrl + "/appcom/?apiname=company_audit";
                if (api.equals("company_info_notice")) {
                    return ok(audited ? new JSONObject().put("notice_text", "") : new JSONObject()
                            .put("notice_text", "公司未认证，发布的职位无法对外展示").put("btn_text", "去认证").put("link", audit));
                }
                return ok(new JSONObject().put("audit_data", new JSONObject().put("code", audited ? "0" : "1")
                                .put("title", audited ? "" : "去认证").put("content", audited ? "" : "公司未认证，发布的职位无法对外展示").put("link", audit))
                        .put("has_mobile", !account.optString("mobile_phone").isEmpty())
                        .put("account_bind_phone_link", baseUrl + "/appcom/?apiname=company_account")
                        .put("is_audit", audited ? "1" : "0")
                        .put("is_info_full", parseInt(company.optString("company_percent"), 0) < 100 ? "1" : "0")
                        .put("environment_audit", company.optString("environment_audit", "0"))
                        .put("identifica_audit", company.optString("identifica_audit", "0")));
            }
            case "rpm": {
                // the real-person check: get_rpm_token opens one; rpm_success takes only a check that passed, and none
                // does here (the SDK's stand-in ends every check as not passed, and nothing reports a pass)
                if (api.equals("get_rpm_token")) {
                    JSONObject check = new JSONObject().put("key", first(params, "key")).put("bizid", store.newId())
                            .put("verify_token", new java.math.BigInteger(64, random).toString(16)).put("owner", owner).put("passed", "0");
                    store.list(coll).add(check);
                    return ok(check);
                }
                JSONObject check = store.find(coll, "bizid", first(params, "bizid"));
                if (check == null || !owner.equals(check.optString("owner")) || !"1".equals(check.optString("passed"))) {
                    return fail(-1, "认证未通过");
                }
                return ok(null);
            }
            case "jobcard": {
                // the job card of a seeker's chat: the position, its company, the chat's HR (rong_id c<account_id>) and the chat
                JSONObject job = store.find("positions", "job_id", first(params, "job_id"));
                if (job == null) {
                    return fail(-1, "对不起，没找到您要的信息！");
                }
                JSONObject company = store.find("companies", "company_id", job.optString("company_id"));
                company = company == null ? new JSONObject() : company;
                JSONObject hr = hrOf("account_id", first(params, "rong_id").replaceFirst("^c", ""));
                hr = hr == null ? hrOf("company_id", job.optString("company_id")) : hr;
                JSONObject chat = new JSONObject();
                for (JSONObject one : store.list("chats")) {
                    chat = one.optString("company_id").equals(job.optString("company_id")) && one.optString("person_id").equals(owner) ? one : chat;
                }
                String about = String.join(" · ", company.optString("company_name"), company.optString("calling"), company.optString("company_size"));
                return ok(new JSONObject().put("job_info", job).put("hr_info", hr).put("company_info",
                        new JSONObject().put("company_info_text", about)).put("chat_info", new JSONObject().put("first_send_time", chat.optString("hello_time"))));
            }
            case "hotwords": {
                // hot_jobsortscan: a tapped hot keyword, kept in the logs; hot_jobsort: the titles of the open positions,
                // the most tapped first, then the most applied to (ten at most)
                if (api.endsWith("scan")) {
                    if (first(params, "keyword").isEmpty()) {
                        return fail(-1, "请输入关键词");
                    }
                    store.list(coll).add(new JSONObject().put("log_api", api).put("hot_keyword", params.get("keyword"))
                            .put("owner", owner).put("add_time", Store.now()));
                    return ok(null);
                }
                Map<String, Integer> score = new java.util.LinkedHashMap<>();
                for (JSONObject job : store.query("positions", java.util.Collections.singletonMap("job_state", "1"), null)) {
                    score.merge(job.optString("station"), store.query("applies", java.util.Collections.singletonMap("job_id", job.optString("job_id")), null).size(), Integer::sum);
                }
                for (JSONObject tap : store.query(coll, java.util.Collections.singletonMap("log_api", "hot_jobsortscan"), null)) {
                    score.computeIfPresent(tap.optString("hot_keyword"), (k, v) -> v + 1000);
                }
                List<String> words = new ArrayList<>(score.keySet());
                words.sort((a, b) -> score.get(b) - score.get(a));
                return ok(new JSONArray(words.subList(0, Math.min(10, words.size()))));
            }
            default:
                return fail(-1, "unknown api: " + api);
        }
    }

    /**
     * The company's money records, newest first (a recharge page continues after last_id), 15 a page,
     * with money_info computed from the stored records: recharges (only a processed one, charge_state 1,
     * adds to the balance), promotion-fund records and consumption (type 1 of the fund, 2 of the balance).
     */
    private JSONObject moneyRecords(String api, String coll, Map<String, String> params, String companyId) throws JSONException {
        double recharged = 0;
        double fund = 0;
        double[] spent = new double[3];
        for (JSONObject one : store.query("recharges", java.util.Collections.singletonMap("company_id", companyId), null)) {
            recharged += "1".equals(one.optString("charge_state")) ? parseDouble(one.optString("charge_amount")) : 0;
        }
        for (JSONObject one : store.query("spread_funds", java.util.Collections.singletonMap("company_id", companyId), null)) {
            fund += parseDouble(one.optString("money"));
        }
        for (JSONObject one : store.query("consumes", java.util.Collections.singletonMap("company_id", companyId), null)) {
            spent["1".equals(one.optString("type")) ? 1 : 2] += parseDouble(one.optString("money"));
        }
        Map<String, String> which = new HashMap<>();
        which.put("company_id", companyId);
        if (coll.equals("consumes")) {
            which.put("type", first(params, "type"));
        }
        List<JSONObject> rows = store.query(coll, which, null);
        java.util.Collections.reverse(rows);
        int from = 0;
        for (int i = 0; i < rows.size() && !first(params, "last_id").isEmpty(); i++) {
            from = rows.get(i).optString("id").equals(params.get("last_id")) ? i + 1 : from;
        }
        int no = coll.equals("recharges") ? 1 : Math.max(1, parseInt(first(params, "page_pageno"), 1));
        JSONArray list = new JSONArray();
        for (int i = from + (no - 1) * 15; i < Math.min(rows.size(), from + no * 15); i++) {
            list.put(rows.get(i));
        }
        String fundLeft = money(fund - spent[1]);
        return ok(new JSONObject().put("list", list).put("buy_msg", SERVICE_PHONE).put("money_info", new JSONObject()
                .put("recharge_money", money(recharged)).put("balance", money(recharged - spent[2])).put("spread_money", fundLeft)
                .put("consume_money", money(coll.equals("consumes") ? spent["1".equals(first(params, "type")) ? 1 : 2] : spent[1]))
                .put("bottom_msg", "推广金余额" + fundLeft + "元，购买请致电" + SERVICE_PHONE)));
    }

    private static String money(double amount) {
        return String.format(java.util.Locale.US, "%.2f", amount);
    }

    /**
     * interaction_msg_list: the seeker's message centre: the replies to its applications not handed to it
     * yet (type 1) and the notices to it (type 3), each handed once; the red dots (visits, new positions of
     * followed companies, recruiters keeping its resume) and the banner's checks (WeChat, photo).
     */
    private JSONObject interactions(JSONObject account) throws JSONException {
        String person = account.getString("person_id");
        JSONArray replies = new JSONArray();
        for (JSONObject apply : store.query("applies", java.util.Collections.singletonMap("person_id", person), null)) {
            String state = apply.optString("reply_state", "-");
            if (!state.equals("-") && !state.equals(apply.optString("handed_state"))) {
                apply.put("handed_state", state);
                replies.put(new JSONObject().put("title", "投递反馈").put("date", Store.now())
                        .put("content", apply.optString("company_name") + "：" + apply.optString("station")
                                + ("refuse".equals(state) || "2".equals(state) ? " 暂不合适" : " 已邀请您面试")));
            }
        }
        JSONArray notices = new JSONArray();
        for (JSONObject notice : store.query("messages", java.util.Collections.singletonMap("person_id", person), null)) {
            if (!notice.has("handed") && person.equals(notice.optString("person_id"))) { // not a company's notice (no person_id)
                notices.put(new JSONObject(notice.put("handed", "1").toString()).put("date", notice.optString("create_time")));
            }
        }
        JSONObject resume = store.find("resumes", "person_id", person);
        int newJobs = 0;
        for (JSONObject follow : store.query("attention", new HashMap<>(), person)) {
            for (JSONObject job : store.query("positions", java.util.Collections.singletonMap("company_flag", follow.optString("company_flag")), null)) {
                newJobs += job.optString("issue_time").compareTo(follow.optString("add_time").substring(0, 10)) >= 0 ? 1 : 0;
            }
        }
        return new JSONObject().put("msg_count", replies.length() + notices.length()).put("person_msg_list", replies)
                .put("sys_msg_list", notices).put("new_job_count", newJobs)
                .put("visit_count", store.query("resume_visits", java.util.Collections.singletonMap("person_id", person), null).size())
                .put("new_fav_count", resume == null ? 0 : store.query("resume_favs",
                        java.util.Collections.singletonMap("resume_id", resume.getString("resume_id")), null).size())
                .put("has_weixin_account", account.optBoolean("weixin_bound") ? "1" : "0")
                .put("weixin_bind_path", weixinBindImage(person))
                .put("has_photo", resume == null || resume.getJSONObject("basic").optString("photo_display").isEmpty() ? "0" : "1")
                .put("show_person_filter", false);
    }
}
