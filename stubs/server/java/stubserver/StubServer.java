/*
 * Each request runs on the cached thread pool. handle reads the whole body, then, while holding
 * the lock of the State object current at that moment, sends /api/ paths to api and other paths to
 * file; a RuntimeException becomes a 500 text reply. api parses the body as JSON or as a
 * url-encoded form. For each endpoint outside OPEN, it looks up the Authorization token in
 * State.tokens. Endpoints listed in State.noData get an empty success. Any other endpoint gets a
 * reply built by its name, and an unknown name returns null, which is sent as 404. Sessions, exams
 * and photos write their results back into State, and reset replaces State with a fresh load of
 * the data file.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * A stand-in for the app's server, which can't be had: a small HTTP server on this machine
 * (loopback only) that keeps its data in memory, starting from stubs/server/data.json, and
 * computes every answer from it. Endpoints are BASE + "api/" + the util.UrlUtil constant's name;
 * answers are {"result": int, "msg": String, "data": ...}, result >= 0 succeeding, -2 for a
 * missing or invalid token, -9 for a face photo that did not pass (one that does not decode as a
 * JPEG: face comparison itself can't be had).
 *
 * Trainees in data.json (IdCard / password):
 *   370102199001011234 / 123456  张伟, ready to log in; CheckMethod "1" (captcha), CheckTimeLen "2-4"
 *   370202199505052345 / abc123  李娜, school to confirm at login (Login1 confirms, Login2 disputes);
 *                                CheckMethod "2" (photo), CheckTimeLen "3-3"; no Cert4List
 *
 * Run: java -cp CLASSES:GSON stubserver.StubServer [port, default 8088] [data file], from the
 * project folder. Tests: StubServer.start(0), then baseUrl(), state(), stop().
 */
public class StubServer {

    /** The key ExamActivity passes to AesBase64.aesEncrypt for ExamUpload. */
    static final String EXAM_KEY = "YOUR_AES_KEY";
    static final String DEFAULT_DATA = "stubs/server/data.json";
    /** Endpoints that need no token. */
    static final Set<String> OPEN = new HashSet<>(Arrays.asList(
            "Login", "Login1", "Login2", "GetChoose", "FindPwd", "RESEtPASSWORD"));
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer server;
    private final String dataFile;
    private volatile State state;
    private final ExecutorService threads = Executors.newCachedThreadPool();

    private StubServer(HttpServer server, String dataFile) throws IOException {
        this.server = server;
        this.dataFile = dataFile;
        this.state = State.load(dataFile);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        StubServer s = start(port, args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("stand-in server at " + s.baseUrl());
    }

    /** Starts on this port (0: a free one) with the data file at the default path. */
    public static StubServer start(int port) {
        return start(port, DEFAULT_DATA);
    }

    public static StubServer start(int port, String dataFile) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            StubServer s = new StubServer(http, dataFile);
            http.createContext("/", s::handle);
            http.setExecutor(s.threads);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public State state() {
        return state;
    }

    /** Puts the starting data back (tests share one server). */
    public void reset() throws IOException {
        state = State.load(dataFile);
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (path.startsWith("/api/")) {
                Map<String, Object> answer;
                synchronized (state) {
                    answer = api(path.substring(5), ex, body);
                }
                send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
                        State.GSON.toJson(answer == null ? env(-1, "接口不存在", null) : answer));
            } else {
                synchronized (state) {
                    file(ex, path.substring(1));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    static Map<String, Object> env(int result, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    /** An ordered map from alternating keys and values. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private Map<String, Object> api(String name, HttpExchange ex, String body) {
        JsonObject p = params(body);
        String base = base(ex);
        String token = null;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("BasicAuth ")) {
            token = auth.substring("BasicAuth ".length()).trim();
        }
        State.Account a = null;
        if (!OPEN.contains(name)) {
            String idCard = token == null ? null : state.tokens.get(token);
            a = idCard == null ? null : state.account(idCard);
            if (a == null) {
                return env(-2, "登录已失效，请重新登录", null);
            }
        }
        if (state.noData.contains(name)) {
            return env(0, "", null);
        }
        switch (name) {
            case "Login": {
                State.Account u = state.account(str(p, "strIdCard"));
                if (u == null || !u.password.equals(str(p, "strPwd"))) {
                    return env(-1, u == null ? "该学员不存在" : "密码错误", null);
                }
                String area = str(p, "areaSign");
                if (area != null && !area.isEmpty() && !area.equals(u.area)) {
                    return env(-1, "所选区域没有该学员", null);
                }
                if (!u.schoolConfirmed) {
                    return env(0, "请核对您的报名信息", map("School", u.school, "StuNum", u.stuNum, "TrainType", u.trainType));
                }
                return env(0, "登录成功", loginData(u));
            }
            case "Login1": {
                State.Account u = state.account(str(p, "strIdCard"));
                if (u == null || !u.password.equals(str(p, "strPwd"))) {
                    return env(-1, u == null ? "该学员不存在" : "密码错误", null);
                }
                u.schoolConfirmed = true;
                u.disputed = false;
                return env(0, "登录成功", loginData(u));
            }
            case "Login2": {
                State.Account u = state.account(str(p, "strIdCard"));
                if (u == null || !u.stuNum.equals(str(p, "stuNum"))) {
                    return env(-1, "学员信息不符", null);
                }
                u.disputed = true;
                return env(0, "已记录，请联系驾校核实信息", null);
            }
            case "GetChoose": {
                List<Object> out = new ArrayList<>();
                for (State.Region r : state.regions) {
                    out.add(map("key", r.key, "value", r.value));
                }
                return env(0, "", out);
            }
            case "FindPwd":
            case "RESEtPASSWORD": {
                State.Account u = state.account(str(p, "idCard"));
                String car = str(p, "carModel");
                if (u == null || !u.userName.equals(str(p, "realName"))
                        || car != null && !car.isEmpty() && !car.equals(u.trainType)) {
                    return env(-1, "身份信息不符", null);
                }
                if (name.equals("FindPwd")) {
                    return env(0, "身份验证通过", null);
                }
                String pwd = str(p, "newPwd");
                if (pwd == null || pwd.isEmpty()) {
                    return env(-1, "新密码不能为空", null);
                }
                u.password = pwd;
                dropTokens(u);
                return env(200, "密码重置成功，请登录", null);
            }
            case "ResetPwd": {
                if (!a.password.equals(str(p, "oldPwd"))) {
                    return env(-1, "原密码错误", null);
                }
                String pwd = str(p, "newPwd");
                if (pwd == null || pwd.isEmpty()) {
                    return env(-1, "新密码不能为空", null);
                }
                a.password = pwd;
                dropTokens(a);
                return env(0, "密码修改成功，请重新登录", null);
            }
            case "ChangePhone": {
                String phone = str(p, "phone");
                if (phone == null || phone.isEmpty()) {
                    return env(-1, "手机号不能为空", null);
                }
                a.phone = phone;
                return env(0, "修改成功", map("Phone", phone));
            }
            case "PERINFO": {
                String areaName = "";
                for (State.Region r : state.regions) {
                    if (r.key.equals(a.area)) {
                        areaName = r.value;
                    }
                }
                return env(0, "", map("UserName", a.userName, "IdCard", a.idCard, "Phone", a.phone, "AreaName", areaName,
                        "SchoolName", a.school, "HeadIcon", a.headIcon, "Sex", a.sex));
            }
            case "OUTLOGIN":
                state.tokens.remove(token);
                return env(0, "已退出登录", null);
            case "Update": {
                State.Version v = state.version;
                int installed = num(str(p, "osVersion"), 0);
                int status = installed < v.apkCode ? v.status : 0;
                return env(0, "", map("ApkCode", String.valueOf(v.apkCode), "Status", String.valueOf(status),
                        "ApkUrl", base + v.apkUrl, "Prompt", v.prompt));
            }
            case "PUTFEED": {
                String remark = str(p, "remark");
                if (remark == null || remark.trim().isEmpty()) {
                    return env(-1, "请填写反馈内容", null);
                }
                State.Feedback f = new State.Feedback();
                f.idCard = a.idCard;
                f.phone = str(p, "phone");
                f.remark = remark;
                f.appType = str(p, "appType");
                f.time = LocalDateTime.now().format(TIME);
                state.feedback.add(f);
                return env(0, "感谢您的反馈", "");
            }
            case "FACESOURCEGET":
                if (a.faceNew) {
                    a.faceNew = false;
                    return env(2, "比对源已更新", map("HeadIcon", a.headIcon));
                }
                return env(0, "暂无新的比对源", null);
            case "NOTIFICITION": {
                List<State.Notice> out = new ArrayList<>(state.notices);
                out.sort((x, y) -> y.addTime.compareTo(x.addTime));
                return env(0, "", out);
            }
            case "AskQuestionBank": {
                int n = 0;
                for (State.Question q : state.questions) {
                    if (!a.bankIds.contains(q.id)) {
                        n++;
                    }
                }
                return env(0, "", map("Title", "题库更新", "Subhead", "有" + n + "道新题可以更新", "Count", n));
            }
            case "GetQuestionBank": {
                // Records as UpdateDbDialog imports them: Id, Title, OptionA..D, ImageUrl, Answer
                // (letters), UnitId, Type (1 判断, 2 单选, 3 多选), Part, CarType, Remark, Status.
                int part = num(str(p, "part"), -1);
                if (part == a.bankRefused) {
                    return env(-1, "题库暂不能更新", null);
                }
                List<State.Question> out = new ArrayList<>();
                for (State.Question q : state.questions) {
                    if (q.part == part) {
                        out.add(q);
                        a.bankIds.add(q.id);
                    }
                }
                return env(0, "", out);
            }
            case "GetExamInfo": {
                State.ExamSetting es = state.exams.get(str(p, "part"));
                if (es == null) {
                    return env(-1, "该科目暂无考试", null);
                }
                return env(0, "", map("CarType", a.trainType, "ExamTL", es.examTL,
                        "Count", examPool(str(p, "part"), es).size(), "Level", String.valueOf(es.level), "Tip", es.tip,
                        "MinTL", es.minTL, "PicNum", es.picNum));
            }
            case "GetExamQuestion": {
                // The format model.ExamResponse parses: {result, msg, data: [{Id: int, Type: int
                // (1 判断, 2 单选, 3 多选), Title, ImageUrl (under PHOTO_URI, "" for none),
                // OptionA..OptionD ("" for none)}]}. No answers.
                String part = str(p, "part");
                State.ExamSetting es = state.exams.get(part);
                List<State.Question> pool = es == null ? new ArrayList<>() : examPool(part, es);
                if (pool.isEmpty()) {
                    return env(-1, "该科目暂无考题", null);
                }
                List<Object> out = new ArrayList<>();
                a.examPart = part;
                a.examIds = new ArrayList<>();
                for (State.Question q : pool) {
                    a.examIds.add(q.id);
                    out.add(map("Id", q.id, "Type", q.type, "Title", q.title, "ImageUrl", q.imageUrl,
                            "OptionA", q.optionA, "OptionB", q.optionB, "OptionC", q.optionC, "OptionD", q.optionD));
                }
                return env(0, "", out);
            }
            case "ExamUploadPhoto":
                return photo(a, name, "exam", str(p, "base64"))
                        ? env(0, "验证通过", null) : env(-9, "人脸比对未通过，请重新拍照", null);
            case "ExamUpload":
                return grade(a, body);
            case "Project1":
            case "Project4":
            case "Cert1List":
            case "Cert2List":
            case "Cert4List": {
                if (!a.lists.contains(name)) {
                    return env(201, "暂未分配课件", new ArrayList<>());
                }
                List<Object> out = new ArrayList<>();
                for (State.Group g : state.lists.get(name)) {
                    List<Object> rows = new ArrayList<>();
                    for (State.Course c : g.data) {
                        rows.add(map("VU", c.vu, "CourseCode", c.courseCode, "CourseName", c.courseName,
                                "TimeLen", c.timeLen, "LearnTimeLen", Math.min(c.timeLen, state.learned(a.idCard, c.courseCode)),
                                "DHUrl", base + c.dhUrl, "Sign", c.sign));
                    }
                    out.add(map("ItemName", g.itemName, "Data", rows));
                }
                return env(0, "", out);
            }
            case "Project2": {
                State.Found f = state.course(String.valueOf(str(p, "vid")));
                if (f == null) {
                    return env(-1, "课件不存在", null);
                }
                return env(0, "", map("VideoLearnLen", Math.min(f.minutes(), state.learned(a.idCard, f.course.courseCode)),
                        "DayLearnLen", state.dayMinutes(a.idCard, LocalDate.now().toString()),
                        "DayLimitLen", state.settings.dayLimitLen, "MinTimeLen", state.settings.minTimeLen));
            }
            case "UPDATE": {
                String file = str(p, "file");
                if (file != null && !file.isEmpty() && !photo(a, name, "sign-out", file)) {
                    return env(-9, "人脸比对未通过，签退失败", null);
                }
                return session(a, p, ex);
            }
            case "UPLOAD_PERIOD":
                if (!photo(a, name, "sign-out", str(p, "file"))) {
                    return env(-9, "人脸比对未通过，签退失败", null);
                }
                return session(a, p, ex);
            case "UPDATE_CATCHPHOTO":
            case "UPLOAD_PHOTO": {
                String type = str(p, "type");
                if (!photo(a, name, type, str(p, "file"))) {
                    return env(-9, "人脸比对未通过，请重新拍照", null);
                }
                return env(0, "1".equals(type) || "11".equals(type) ? "签到成功"
                        : "13".equals(type) ? "签退成功" : "验证通过", null);
            }
            case "DRIVE_GET_LIST": {
                List<Object> out = new ArrayList<>();
                for (State.Group g : driveGroups(p)) {
                    List<Object> rows = new ArrayList<>();
                    for (State.Course c : g.sub) {
                        rows.add(map("CourseCode", c.courseCode, "CourseName", c.courseName,
                                "DHUrl", base + c.dhUrl, "TimeLen", c.timeLen));
                    }
                    out.add(map("Id", g.id, "ItemName", g.itemName, "Sub", rows));
                }
                return env(0, "", out);
            }
            case "GET_PERIOD": {
                int n = 0;
                int learned = 0;
                for (State.Group g : driveGroups(p)) {
                    for (State.Course c : g.sub) {
                        n++;
                        learned += state.learned(a.idCard, c.courseCode);
                    }
                }
                return env(0, n == 0 ? "" : "本阶段共" + n + "个课件，已学习" + learned + "分钟", null);
            }
            case "TrainLog": {
                List<Object> out = new ArrayList<>();
                for (State.LogRow r : state.log(a.idCard, str(p, "km"))) {
                    out.add(0, map("StartTime", r.startTime, "EndTime", r.endTime, "TimeLen", String.valueOf(r.timeLen),
                            "IPAddr", r.ipAddr, "PhoneModel", r.phoneModel, "IsUpload", r.isUpload));
                }
                return env(0, "", out);
            }
            case "StudyTime": {
                Map<String, Object> out = new LinkedHashMap<>();
                String[][] parts = {{"K1", "Project1"}, {"K4", "Project4"}, {"Cert1", "Cert1List"},
                        {"Cert2", "Cert2List"}, {"Cert4", "Cert4List"}};
                for (String[] part : parts) {
                    int total = 0;
                    int learned = 0;
                    if (a.lists.contains(part[1])) {
                        for (State.Group g : state.lists.get(part[1])) {
                            for (State.Course c : g.data) {
                                total += c.timeLen;
                                learned += Math.min(c.timeLen, state.learned(a.idCard, c.courseCode));
                            }
                        }
                    }
                    out.put(part[0] + "TimeLen", total);
                    out.put(part[0] + "LearnLen", learned);
                }
                out.put("Off1TimeLen", a.off1TimeLen);
                out.put("Off1LearnLen", state.kmMinutes(a.idCard, "21"));
                out.put("Off4TimeLen", a.off4TimeLen);
                out.put("Off4LearnLen", state.kmMinutes(a.idCard, "24"));
                return env(0, "", out);
            }
            default:
                return null;
        }
    }

    private Map<String, Object> loginData(State.Account u) {
        return map("School", "", "TrainType", u.trainType, "StuNum", u.stuNum, "UserName", u.userName,
                "HeadIcon", u.headIcon, "Sex", u.sex, "CheckMethod", u.checkMethod, "CheckTimeLen", u.checkTimeLen,
                "Token", state.login(u.idCard));
    }

    private void dropTokens(State.Account u) {
        state.tokens.values().removeIf(u.idCard::equals);
    }

    /** The first Count questions of an exam's part. */
    private List<State.Question> examPool(String part, State.ExamSetting es) {
        List<State.Question> out = new ArrayList<>();
        for (State.Question q : state.questions) {
            if (String.valueOf(q.part).equals(part) && out.size() < es.count) {
                out.add(q);
            }
        }
        return out;
    }

    private List<State.Group> driveGroups(JsonObject p) {
        List<State.Group> out = new ArrayList<>();
        for (State.Group g : state.drive) {
            if (String.valueOf(g.part).equals(str(p, "part")) && String.valueOf(g.mode).equals(str(p, "mode"))) {
                out.add(g);
            }
        }
        return out;
    }

    /**
     * A finished session (UPDATE, UPLOAD_PERIOD): params vid, period (minutes), starttime and
     * endtime (epoch seconds), model. Writes a training-log row; the minutes count, up to what is
     * left of the course, unless they take the day past the daily cap, which refuses them.
     */
    private Map<String, Object> session(State.Account a, JsonObject p, HttpExchange ex) {
        State.Found f = state.course(String.valueOf(str(p, "vid")));
        if (f == null) {
            return env(-1, "课件不存在", null);
        }
        int period = num(str(p, "period"), -1);
        if (period < 0) {
            return env(-1, "学时数据有误", null);
        }
        // The clock of the server dates the row; the app's times give only its length.
        long length;
        try {
            length = Long.parseLong(str(p, "endtime")) - Long.parseLong(str(p, "starttime"));
        } catch (NumberFormatException e) {
            length = -1;
        }
        if (length < 0 || length > 86400) {
            length = period * 60L;
        }
        LocalDateTime now = LocalDateTime.now();
        State.LogRow r = new State.LogRow();
        r.idCard = a.idCard;
        r.km = f.km;
        r.vid = f.course.courseCode;
        r.startTime = now.minusSeconds(length).format(TIME);
        r.endTime = now.format(TIME);
        r.ipAddr = ex.getRemoteAddress().getAddress().getHostAddress();
        r.phoneModel = str(p, "model") == null ? "" : str(p, "model");
        int day = state.dayMinutes(a.idCard, now.toLocalDate().toString());
        int cap = state.settings.dayLimitLen;
        if (day + period > cap) {
            r.timeLen = period;
            r.isUpload = "2";
            state.trainLog.add(r);
            return env(-1, "今日学时已达上限" + cap + "分钟，本次" + period + "分钟不计入学时", null);
        }
        r.timeLen = Math.max(0, Math.min(period, f.minutes() - state.learned(a.idCard, r.vid)));
        r.isUpload = "1";
        state.trainLog.add(r);
        return env(0, "本次学习" + r.timeLen + "分钟已记录", map("TimeLen", r.timeLen,
                "VideoLearnLen", state.learned(a.idCard, r.vid), "DayLearnLen", day + r.timeLen));
    }

    /** ExamUpload: one form field with an empty name, AES-encrypted {"examData": "[...]"}. */
    private Map<String, Object> grade(State.Account a, String body) {
        if (a.examIds == null) {
            return env(-1, "没有进行中的考试", null);
        }
        JsonArray items;
        try {
            String field = form(body).get("");
            JsonElement data = new JsonParser().parse(decrypt(field != null ? field : URLDecoder.decode(body, "UTF-8")))
                    .getAsJsonObject().get("examData");
            items = (data.isJsonArray() ? data : new JsonParser().parse(data.getAsString())).getAsJsonArray();
        } catch (Exception e) {
            return env(-1, "答卷数据无法解密", null);
        }
        State.ExamRecord rec = new State.ExamRecord();
        rec.idCard = a.idCard;
        rec.part = a.examPart;
        rec.total = a.examIds.size();
        rec.level = state.exams.get(a.examPart).level;
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            int id = num(field(o, "id"), -1);
            if (a.examIds.contains(id) && !rec.answers.containsKey(id)) {
                String ans = field(o, "answer") == null ? "" : field(o, "answer");
                rec.answers.put(id, ans);
                char[] letters = ans.toUpperCase().toCharArray();
                Arrays.sort(letters);
                if (new String(letters).equals(state.question(id).answer)) {
                    rec.score++;
                }
            }
        }
        state.examResults.add(rec);
        a.examIds = null;
        a.examPart = null;
        return env(0, rec.score >= rec.level ? "考试合格" : "考试不合格", map("Score", rec.score, "Level", rec.level));
    }

    static String decrypt(String base64) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(EXAM_KEY.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** A face photo (Base64 JPEG): recorded, and passed when it decodes as a JPEG. */
    private boolean photo(State.Account a, String endpoint, String type, String base64) {
        boolean ok = false;
        try {
            byte[] b = Base64.getMimeDecoder().decode(base64);
            ok = !a.faceMismatch && b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8
                    && ImageIO.read(new ByteArrayInputStream(b)) != null;
        } catch (IllegalArgumentException | NullPointerException | IOException e) {
            ok = false; // no photo, or not Base64 or not an image
        }
        State.Photo ph = new State.Photo();
        ph.idCard = a.idCard;
        ph.endpoint = endpoint;
        ph.type = type;
        ph.passed = ok;
        ph.time = LocalDateTime.now().format(TIME);
        state.photos.add(ph);
        a.faceNew |= ok;
        return ok;
    }

    /** Avatars, pages, videos, media, question images and the APK. */
    private void file(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("new_jt/Uploads/Photo/")) {
            String icon = path.substring("new_jt/Uploads/Photo/".length());
            for (State.Account u : state.accounts) {
                if (!icon.isEmpty() && icon.equals(u.headIcon)) {
                    send(ex, 200, "image/jpeg", image("jpg", icon));
                    return;
                }
            }
        } else if (path.startsWith("page/") && path.endsWith(".html")) {
            send(ex, 200, "text/html; charset=utf-8", html(path.substring(5), "<p>" + path.substring(5) + "</p>"));
            return;
        } else if (path.matches("video/s[1-6]\\.html")) {
            String media = path.substring(6, 8) + ".mp4";
            send(ex, 200, "text/html; charset=utf-8", html(path.substring(6),
                    "<video src=\"/media/" + media + "\" controls></video>"));
            return;
        } else if (path.startsWith("media/") && (path.matches("media/s[1-6]\\.mp4") || isCourseMedia(path))) {
            send(ex, 200, "video/mp4", ("stand-in video " + path).getBytes(StandardCharsets.UTF_8));
            return;
        } else if (path.startsWith("Photo/question/")) {
            for (State.Question q : state.questions) {
                if (path.substring(15).equals(q.imageUrl) && !q.imageUrl.isEmpty()) {
                    send(ex, 200, q.imageUrl.endsWith(".jpg") ? "image/jpeg" : "image/png",
                            image(q.imageUrl.endsWith(".jpg") ? "jpg" : "png", q.imageUrl));
                    return;
                }
            }
        } else if (path.equals(state.version.apkUrl)) {
            send(ex, 200, "application/vnd.android.package-archive",
                    ("stand-in APK, version " + state.version.apkCode).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
    }

    private boolean isCourseMedia(String path) {
        for (List<State.Group> groups : state.lists.values()) {
            for (State.Group g : groups) {
                for (State.Course c : g.data) {
                    if (path.equals(c.dhUrl)) {
                        return true;
                    }
                }
            }
        }
        for (State.Group g : state.drive) {
            for (State.Course c : g.sub) {
                if (path.equals(c.dhUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    /** A small picture: a solid square in a colour of the name, with a lighter centre. */
    static byte[] image(String format, String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = (name.hashCode() & 0x7f7f7f) | 0x202020;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                boolean centre = x >= 16 && x < 48 && y >= 16 && y < 48;
                img.setRGB(x, y, centre ? 0xffffff : rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    // Wire helpers.

    /** The request's parameters: a JSON object body, or a url-encoded form. */
    static JsonObject params(String body) {
        String b = body.trim();
        if (b.startsWith("{")) {
            try {
                return new JsonParser().parse(b).getAsJsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : form(b).entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    static Map<String, String> form(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty() || eq < 0) {
                continue;
            }
            try {
                m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return m;
    }

    static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A field whatever the case of its name (the exam answers' names come from model.ExamData). */
    static String field(JsonObject o, String key) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key)) {
                return str(o, e.getKey());
            }
        }
        return null;
    }

    static int num(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null ? baseUrl() : "http://" + host + "/";
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
    }
}
