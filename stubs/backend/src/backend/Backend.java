// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 that serves the API under /api/
// and files under /img/, keeping its state in memory, starting from a hand-editable seed file.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class Backend {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Pattern REL_TIME = Pattern.compile("d(-?\\d+) (\\d{1,2}):(\\d{2})");
    static final List<String> OPEN = Arrays.asList("sendSms", "register", "teacher/login", "teacher/loginByCode", "getPrivacy");
    static final String[] ANSWER = {"answerContent", "answerSound", "answerSoundTime", "answerImg", "answerVidioImg", "answerVedio", "teacherSay", "teacherSound", "teacherSoundTime"};

    private final HttpServer server;
    private final Path seedPath, imgDir, upDir;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> tokens = new HashMap<>(), sms = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private JsonObject db;
    private int seq;

    /** A refused request: its code and message go back in the reply envelope. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private Backend(int port, String seed) throws IOException {
        seedPath = Paths.get(seed).toAbsolutePath();
        imgDir = seedPath.getParent().resolve("img");
        upDir = Files.createTempDirectory("backend-uploads");
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static Backend start(int port, String seedPath) throws IOException {
        return new Backend(port, seedPath);
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        clearUploads();
        try { Files.deleteIfExists(upDir); } catch (IOException ignored) { }
    }

    /** Reloads the seed and forgets everything written since: tokens, SMS codes, uploads included. */
    public synchronized void reset() {
        try (Reader r = Files.newBufferedReader(seedPath, StandardCharsets.UTF_8)) {
            db = relTimes(JsonParser.parseReader(r)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seedPath, e);
        }
        tokens.clear();
        sms.clear();
        requests.clear();
        seq = 90000;
        clearUploads();
    }

    /** The last SMS code issued to that number, or null. */
    public synchronized String smsCode(String mobile) { return sms.get(mobile); }

    /** Each request's method and URI since the last reset, oldest first. */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    /** The live rows of one part of the state ("feedback", "replies", "messages"...), to read what was written. */
    public synchronized JsonArray table(String name) { return rows(name).deepCopy(); }

    /** Sets one plain value of the state (such as "ad"), until the next reset. */
    public synchronized void set(String key, String value) { db.addProperty(key, value); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend b = start(port, args.length > 1 ? args[1] : "stubs/backend/seed.json");
        System.out.println("Backend on http://127.0.0.1:" + b.port() + "/  (API http://127.0.0.1:" + b.port()
                + "/api/, files http://127.0.0.1:" + b.port() + "/img/)");
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            if (path.startsWith("/img/")) {
                serveFile(ex, path.substring(5));
                return;
            }
            if (!path.startsWith("/api/")) {
                send(ex, 404, "application/json; charset=utf-8", env(404, "not found", null));
                return;
            }
            Map<String, String> p = new HashMap<>();
            List<Object[]> files = new ArrayList<>();
            String ep = path.substring(5);
            JsonObject reply;
            try {
                parseForm(ex.getRequestURI().getRawQuery(), p);
                readBody(ex, p, files);
                reply = env(0, ep.equals("register") ? "注册成功" : "成功", api(ep, p, files, ex.getRequestHeaders().getFirst("token")));
            } catch (Fail f) {
                reply = env(f.code, f.getMessage(), null);
            } catch (RuntimeException e) {
                reply = env(1, "请求有误: " + e, null);
            }
            send(ex, 200, "application/json; charset=utf-8", reply);
        } finally {
            ex.close();
        }
    }

    private static JsonObject env(int code, String msg, JsonElement data) {
        return obj("code", code, "msg", msg, "data", data);
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private void serveFile(HttpExchange ex, String rel) throws IOException {
        Path base = rel.startsWith("up/") ? upDir : imgDir;
        Path f = base.resolve(rel.startsWith("up/") ? rel.substring(3) : rel).normalize();
        if (!f.startsWith(base) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String n = f.getFileName().toString().toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".wav") ? "audio/wav" : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f));
    }

    /** Query string, form, JSON or multipart body: all end up in one map of text values. */
    private static void readBody(HttpExchange ex, Map<String, String> p, List<Object[]> files) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length == 0) return;
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(type);
        if (type.contains("multipart/") && m.find()) {
            multipart(body, m.group(1) != null ? m.group(1) : m.group(2), p, files);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.contains("json") || text.startsWith("{")) {
            JsonElement root = JsonParser.parseString(text);
            if (root.isJsonObject()) for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? "" : v.toString());
            }
        } else {
            parseForm(text, p);
        }
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            if (!k.isEmpty()) p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts go to p, file parts to files as {field, file name, bytes}. */
    private static void multipart(byte[] b, String boundary, Map<String, String> p, List<Object[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, delim, 0);
        while (i >= 0) {
            int start = i + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2;
            int next = indexOf(b, delim, start), headEnd = indexOf(b, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null) files.add(new Object[]{name, fileName, data});
            else if (name != null) p.put(name, new String(data, StandardCharsets.UTF_8));
            i = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- API

    private JsonElement api(String ep, Map<String, String> p, List<Object[]> files, String token) throws IOException {
        String msgId = null;
        if (ep.startsWith("teacher/readMsg/")) {
            msgId = ep.substring("teacher/readMsg/".length());
            ep = "teacher/readMsg";
        }
        String tid = token == null ? null : tokens.get(token);
        if (!OPEN.contains(ep) && tid == null) throw new Fail(101, "登录已过期，请重新登录");
        JsonObject me = tid == null ? null : find("teachers", "id", tid);
        switch (ep) {
            case "ad/openAd":
                return obj("img", str(db, "ad"));
            case "getPrivacy":
                return obj("content", str(db, "privacy"));
            case "sendSms": {
                String mobile = need(p, "mobile");
                if (!mobile.matches("1\\d{10}")) throw fail("手机号格式不正确");
                String code = String.format("%06d", random.nextInt(1000000));
                sms.put(mobile, code);
                System.out.println("SMS to " + mobile + ": code " + code);
                return new JsonObject();
            }
            case "register": {
                String mobile = need(p, "mobile"), pw = need(p, "password");
                checkCode(mobile, p.get("code"));
                if (find("teachers", "mobile", mobile) != null) throw fail("该手机号已注册");
                JsonObject t = obj("id", id(), "mobile", mobile, "password", pw, "name", "老师" + mobile.substring(mobile.length() - 4),
                        "nickName", "", "sex", 1, "headImg", "", "content", "", "monthClassNum", 0, "attendance", 0, "score", 0, "loveCount", 0);
                rows("teachers").add(t);
                return login(t);
            }
            case "teacher/login": {
                JsonObject t = find("teachers", "mobile", need(p, "mobile"));
                if (t == null) throw fail("该手机号未注册");
                if (!str(t, "password").equals(p.get("password"))) throw fail("密码错误");
                return login(t);
            }
            case "teacher/loginByCode": {
                String mobile = need(p, "mobile");
                JsonObject t = find("teachers", "mobile", mobile);
                if (t == null) throw fail("该手机号未注册");
                checkCode(mobile, p.get("code"));
                return login(t);
            }
            case "teacher/logout":
                tokens.remove(token);
                return new JsonObject();
            case "teacher/getTeacherInfo": {
                JsonObject r = me.deepCopy();
                r.remove("password");
                r.addProperty("phone", str(me, "mobile"));
                r.addProperty("newMsg", where("messages", "teacherId", tid).stream().filter(m -> !str(m, "read").equals("true")).count());
                return r;
            }
            case "teacher/updateTeacherInfo":
                for (String k : new String[]{"nickName", "headImg"}) if (p.containsKey(k)) me.addProperty(k, p.get(k));
                return new JsonObject();
            case "teacher/settingPwd":
                me.addProperty("password", need(p, "pw"));
                return new JsonObject();
            case "teacher/teacherFeedback":
                rows("feedback").add(obj("id", id(), "teacherId", tid, "content", need(p, "content"),
                        "contentType", p.getOrDefault("contentType", "1"), "ctime", now()));
                return new JsonObject();
            case "teacher/getWages": {
                YearMonth ym = YearMonth.of(num(p, "y", 0), num(p, "m", 0));
                for (JsonObject w : where("wages", "teacherId", tid)) {
                    if (!YearMonth.now().plusMonths(w.get("monthOffset").getAsInt()).equals(ym)) continue;
                    JsonObject r = w.deepCopy();
                    r.remove("teacherId");
                    r.remove("monthOffset");
                    return r;
                }
                throw fail(ym.getYear() + "年" + ym.getMonthValue() + "月没有工资单");
            }
            case "clockin/sign": {
                String today = LocalDate.now().toString();
                if (!where("signs", "teacherId", tid, "date", today).isEmpty()) return new JsonPrimitive(2);
                rows("signs").add(obj("teacherId", tid, "date", today, "ctime", now()));
                return new JsonPrimitive(1);
            }
            case "teacher/getTeacherMsg": {
                List<JsonObject> l = where("messages", "teacherId", tid);
                l.sort(Comparator.comparing((JsonObject m) -> str(m, "ctime")).reversed());
                return page(l, p);
            }
            case "teacher/readMsg":
                myMsg(tid, msgId).addProperty("read", true);
                return new JsonObject();
            case "teacher/delTeacherMsg":
                rows("messages").remove(myMsg(tid, need(p, "id")));
                return new JsonObject();
            case "teacher/replyMsg": {
                String type = p.getOrDefault("type", "1");
                rows("replies").add(obj("id", id(), "teacherId", tid, "userId", need(p, "userId"), "content", need(p, "content"),
                        "type", Integer.parseInt(type), "soundLength", p.getOrDefault("soundLength", ""), "ctime", now()));
                return new JsonObject();
            }
            case "file/uploads": {
                if (files.isEmpty()) throw fail("没有收到文件");
                StringBuilder paths = new StringBuilder();
                for (Object[] f : files) {
                    String name = id() + "_" + String.valueOf(f[1]).replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
                    Files.write(upDir.resolve(name), (byte[]) f[2]);
                    paths.append(paths.length() > 0 ? "," : "").append("up/").append(name);
                }
                return obj("imgPath", paths.toString());
            }
            case "tcClass/teacherLiaison":
                return db.getAsJsonObject("org");
            case "tcClass/teacherClass": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject c : where("classes", "teacherId", tid, "state", p.getOrDefault("classState", "0"))) {
                    JsonObject r = new JsonObject();
                    for (String k : new String[]{"id", "className", "curriculumName", "color", "leaveHour", "nextHour", "stime", "etime", "roomName"})
                        r.add(k, c.get(k));
                    l.add(r);
                }
                return page(l, p);
            }
            case "liaisonClass/classHistory": {
                JsonArray a = new JsonArray();
                for (JsonObject c : where("classes", "teacherId", tid))
                    a.add(obj("id", str(c, "id"), "historyList", c.has("history") ? c.get("history") : new JsonArray()));
                return a;
            }
            case "liaisonClass/classSchedule": {
                List<JsonObject> a = new ArrayList<>();
                JsonObject c = myClass(tid, need(p, "id"));
                for (JsonElement e : c.has("schedule") ? c.getAsJsonArray("schedule") : new JsonArray()) {
                    JsonObject r = e.getAsJsonObject().deepCopy();
                    LocalDateTime t = LocalDateTime.parse(str(r, "stime"), TIME);
                    r.addProperty("m", String.valueOf(t.getMonthValue()));
                    r.addProperty("d", String.valueOf(t.getDayOfMonth()));
                    a.add(r);
                }
                return page(a, p);
            }
            case "classAfter/classStudentList": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject s : students(myClass(tid, need(p, "id"))))
                    l.add(obj("studentId", str(s, "id"), "name", str(s, "name"), "headImg", str(s, "headImg")));
                return page(l, p);
            }
            case "classAfter/classRecordList": {
                String type = p.getOrDefault("type", "1"), cid = myClass(tid, need(p, "id")).get("id").getAsString();
                List<JsonObject> l = type.equals("1") ? where("records", "classId", cid, "type", type, "studentId", p.getOrDefault("studentId", ""))
                        : where("records", "classId", cid, "type", type);
                l.sort(Comparator.comparing((JsonObject r) -> str(r, "ctime")).reversed());
                return page(l, p);
            }
            case "classAfter/addClassAfter":
            case "classAfter/addClassAfterAll": {
                boolean one = ep.endsWith("addClassAfter");
                JsonObject c = myClass(tid, need(p, "id"));
                String sid = one ? need(p, "studentId") : "";
                if (one && !inClass(c, sid)) throw fail("该学员不在本班");
                JsonObject r = obj("id", id(), "classId", str(c, "id"), "type", one ? 1 : 2, "studentId", sid,
                        "score", one ? num(p, "score", 0) : 0, "say", need(p, "say"), "urlType", num(p, "urlType", 1),
                        "urls", p.getOrDefault("imagesUrl", ""), "urlTime", p.getOrDefault("urlTime", ""),
                        "videoFirstImg", p.getOrDefault("videoFirstImg", ""), "ctime", now());
                rows("records").add(r);
                return obj("id", str(r, "id"));
            }
            case "liaisonClass/getCheckList": {
                JsonObject c = lesson(myClass(tid, need(p, "id")));
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject s : students(c))
                    l.add(obj("name", str(s, "name"), "relation", str(s, "relation"), "phone", str(s, "phone"), "headImg", str(s, "headImg"),
                            "status", status(c, str(s, "id")), "classId", str(c, "id"), "studentId", str(s, "id"), "opentimeId", str(c, "opentimeId")));
                JsonObject r = countChecks(c);
                r.addProperty("opentimeId", str(c, "opentimeId"));
                r.add("list", page(l, p));
                return r;
            }
            case "liaisonClass/checkStudent": {
                JsonObject c = lesson(myClass(tid, need(p, "id")));
                String sid = need(p, "studentId"), st = need(p, "status");
                if (!str(c, "opentimeId").equals(p.get("opentimeId"))) throw fail("不是本节课的点名");
                if (!inClass(c, sid)) throw fail("该学员不在本班");
                if (!st.matches("[0-4]")) throw fail("状态有误");
                if (!c.has("check")) c.add("check", new JsonObject());
                c.getAsJsonObject("check").addProperty(sid, st);
                return countChecks(c);
            }
            case "liaisonClass/checkStudentSubmit": {
                List<JsonObject> l = where("classes", "teacherId", tid, "opentimeId", need(p, "opentimeId"));
                if (l.isEmpty()) throw fail("没有这节课");
                l.get(0).addProperty("submitted", now());
                return new JsonObject();
            }
            case "classHonor/getMedalList": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement e : rows("medals")) l.add(e.getAsJsonObject());
                return page(l, p);
            }
            case "classHonor/classHonorList": {
                JsonObject c = myClass(tid, need(p, "id"));
                boolean thisLesson = !"2".equals(p.getOrDefault("type", "1"));
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject s : students(c)) {
                    JsonArray medals = new JsonArray();
                    for (JsonObject a : where("awards", "classId", str(c, "id"), "studentId", str(s, "id"))) {
                        if (thisLesson && !str(a, "opentimeId").equals(str(c, "opentimeId"))) continue;
                        JsonObject m = find("medals", "medalId", str(a, "medalId"));
                        medals.add(obj("medalName", m == null ? "" : str(m, "name"), "url", m == null ? "" : str(m, "url"), "schId", str(a, "schId")));
                    }
                    if (medals.size() > 0) l.add(obj("studentId", str(s, "id"), "studentName", str(s, "name"), "headImg", str(s, "headImg"), "medals", medals));
                }
                return obj("opentimeId", str(c, "opentimeId"), "pageList", page(l, p));
            }
            case "classHonor/addStudentMedal": {
                JsonObject c = myClass(tid, need(p, "id"));
                String sid = need(p, "studentId"), mid = need(p, "medalId");
                if (!inClass(c, sid)) throw fail("该学员不在本班");
                if (find("medals", "medalId", mid) == null) throw fail("没有这个勋章");
                JsonObject a = obj("schId", id(), "classId", str(c, "id"), "studentId", sid,
                        "opentimeId", p.getOrDefault("opentimeId", str(c, "opentimeId")), "medalId", mid, "ctime", now());
                rows("awards").add(a);
                return obj("schId", str(a, "schId"));
            }
            case "classHonor/delStudentMedal": {
                JsonObject a = find("awards", "schId", need(p, "schId"));
                if (a == null) throw fail("没有这个勋章记录");
                myClass(tid, str(a, "classId"));
                rows("awards").remove(a);
                return new JsonObject();
            }
            case "classWork/getClassWorkList": {
                JsonObject c = myClass(tid, need(p, "id"));
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject w : where("works", "classId", str(c, "id"))) {
                    int end = 0, not = 0, yes = 0;
                    for (JsonObject s : students(c)) {
                        List<JsonObject> ans = where("answers", "workId", str(w, "workId"), "studentId", str(s, "id"));
                        if (ans.isEmpty()) not++;
                        else if (ans.stream().anyMatch(a -> a.get("status").getAsInt() == 1)) yes++;
                        else end++;
                    }
                    JsonArray subjects = w.getAsJsonArray("subjects");
                    JsonObject t = find("teachers", "id", str(w, "teacherId"));
                    l.add(obj("workId", str(w, "workId"), "headImg", t == null ? "" : str(t, "headImg"), "name", t == null ? "" : str(t, "name"),
                            "context", subjects.size() > 0 ? str(subjects.get(0).getAsJsonObject(), "context") : "", "ctime", str(w, "ctime"),
                            "endState", end, "notState", not, "yesState", yes, "subjectCount", subjects.size()));
                }
                l.sort(Comparator.comparing((JsonObject w) -> str(w, "ctime")).reversed());
                return page(l, p);
            }
            case "classWork/addClassWork": {
                JsonObject c = myClass(tid, need(p, "id"));
                JsonArray in = JsonParser.parseString(need(p, "subjectList")).getAsJsonArray(), subjects = new JsonArray();
                if (in.size() == 0) throw fail("请添加题目");
                for (JsonElement e : in) {
                    JsonObject s = obj("subjectId", id());
                    for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) s.add(f.getKey(), f.getValue());
                    subjects.add(s);
                }
                JsonObject w = obj("workId", id(), "classId", str(c, "id"), "teacherId", tid, "ctime", now(), "subjects", subjects);
                rows("works").add(w);
                return obj("workId", str(w, "workId"));
            }
            case "classWork/getStudentClassWork": {
                JsonObject w = myWork(tid, need(p, "workId"));
                String sid = need(p, "studentId");
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement e : w.getAsJsonArray("subjects")) {
                    JsonObject r = e.getAsJsonObject().deepCopy();
                    List<JsonObject> ans = where("answers", "workId", str(w, "workId"), "subjectId", str(r, "subjectId"), "studentId", sid);
                    for (String k : ANSWER) r.addProperty(k, ans.isEmpty() ? "" : str(ans.get(0), k));
                    r.addProperty("status", ans.isEmpty() ? 0 : ans.get(0).get("status").getAsInt());
                    l.add(r);
                }
                return page(l, p);
            }
            case "classWork/correctClassWork": {
                JsonObject w = myWork(tid, need(p, "workId"));
                String sid = need(p, "studentId");
                for (JsonElement e : JsonParser.parseString(need(p, "correctList")).getAsJsonArray()) {
                    JsonObject c = e.getAsJsonObject();
                    for (JsonObject a : where("answers", "workId", str(w, "workId"), "subjectId", str(c, "subjectId"), "studentId", sid)) {
                        for (String k : new String[]{"teacherSay", "teacherSound", "teacherSoundTime"}) a.addProperty(k, str(c, k));
                        a.addProperty("status", 2);
                    }
                }
                return new JsonObject();
            }
            default:
                throw new Fail(404, "没有这个接口: " + ep);
        }
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject login(JsonObject t) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(t, "id"));
        return obj("token", token);
    }

    private void checkCode(String mobile, String code) {
        if (code == null || !code.equals(sms.get(mobile))) throw fail("验证码错误");
        sms.remove(mobile);
    }

    private JsonObject myClass(String tid, String id) {
        JsonObject c = find("classes", "id", id);
        if (c == null || !str(c, "teacherId").equals(tid)) throw fail("没有这个班级");
        return c;
    }

    private JsonObject myWork(String tid, String id) {
        JsonObject w = find("works", "workId", id);
        if (w == null) throw fail("没有这份作业");
        myClass(tid, str(w, "classId"));
        return w;
    }

    private JsonObject myMsg(String tid, String id) {
        List<JsonObject> l = where("messages", "teacherId", tid, "id", id);
        if (l.isEmpty()) throw fail("没有这条消息");
        return l.get(0);
    }

    /** The class, when it has a lesson under way (ended classes have none). */
    private static JsonObject lesson(JsonObject c) {
        if (str(c, "opentimeId").isEmpty()) throw fail("本班当前没有课程");
        return c;
    }

    private static String status(JsonObject c, String sid) {
        JsonObject ch = c.getAsJsonObject("check");
        return ch != null && ch.has(sid) ? ch.get(sid).getAsString() : "0";
    }

    /** rollCallNum: students whose status is set (not "0"); leaveNum: students on leave ("4"). */
    private JsonObject countChecks(JsonObject c) {
        int called = 0, leave = 0;
        for (JsonObject s : students(c)) {
            String st = status(c, str(s, "id"));
            if (!st.equals("0")) called++;
            if (st.equals("4")) leave++;
        }
        return obj("rollCallNum", called, "leaveNum", leave);
    }

    private List<JsonObject> students(JsonObject c) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("students")) {
            JsonObject s = find("students", "id", e.getAsString());
            if (s != null) l.add(s);
        }
        return l;
    }

    private static boolean inClass(JsonObject c, String sid) {
        return c.getAsJsonArray("students").contains(new JsonPrimitive(sid));
    }

    /** One page (page is 1-based) of the list: {records, total, current}. */
    private static JsonObject page(List<JsonObject> all, Map<String, String> p) {
        int page = Math.max(1, num(p, "page", 1)), limit = Math.max(1, num(p, "limit", 10));
        JsonArray r = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) r.add(all.get(i));
        return obj("records", r, "total", all.size(), "current", page);
    }

    private JsonArray rows(String table) {
        if (!db.has(table)) db.add(table, new JsonArray());
        return db.getAsJsonArray(table);
    }

    /** Rows of the table whose fields equal the given key/value pairs (compared as text). */
    private List<JsonObject> where(String table, String... kv) {
        List<JsonObject> l = new ArrayList<>();
        next:
        for (JsonElement e : rows(table)) {
            for (int i = 0; i < kv.length; i += 2) if (!str(e.getAsJsonObject(), kv[i]).equals(kv[i + 1])) continue next;
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    private JsonObject find(String table, String key, String value) {
        List<JsonObject> l = where(table, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String need(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.isEmpty()) throw fail("缺少参数 " + k);
        return v;
    }

    private static int num(Map<String, String> p, String k, int def) {
        String v = p.get(k);
        return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
    }

    private static Fail fail(String msg) { return new Fail(1, msg); }

    private String id() { return String.valueOf(++seq); }

    private static String now() { return LocalDateTime.now().format(TIME); }

    /** Builds a JSON object from key/value pairs; values may be text, numbers, booleans, JSON or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    /** Turns seed times written "d-3 09:00" (days from today, hour:minute) into "yyyy-MM-dd HH:mm:ss". */
    private static JsonElement relTimes(JsonElement e) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) f.setValue(relTimes(f.getValue()));
        if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, relTimes(e.getAsJsonArray().get(i)));
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = REL_TIME.matcher(e.getAsString());
            if (m.matches()) return new JsonPrimitive(LocalDate.now().plusDays(Integer.parseInt(m.group(1)))
                    .atTime(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))).format(TIME));
        }
        return e;
    }

    private void clearUploads() {
        try (Stream<Path> s = Files.list(upDir)) {
            for (Path f : (Iterable<Path>) s::iterator) Files.deleteIfExists(f);
        } catch (IOException ignored) { }
    }
}
