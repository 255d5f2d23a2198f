package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's data, in memory: what data.json holds (JSON keys are these field names
 * with the first letter upper-cased) plus what the requests add. Tests may read and change it;
 * the server synchronizes every request on this object, and so should a test that changes it
 * while the app is running.
 */
public class State {

    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).disableHtmlEscaping().create();

    /** The km code of each course list, as TrainLog and HistoryActivity use it. */
    static final Map<String, String> LIST_KM = new LinkedHashMap<>();

    static {
        LIST_KM.put("Project1", "1");
        LIST_KM.put("Project4", "4");
        LIST_KM.put("Cert1List", "11");
        LIST_KM.put("Cert2List", "12");
        LIST_KM.put("Cert4List", "14");
    }

    public static class Settings {
        public int dayLimitLen;
        public int minTimeLen;
    }

    public static class Region {
        public String key;
        public String value;
    }

    public static class Account {
        public String idCard, password, userName, stuNum, trainType, sex, phone, area, school, headIcon;
        public boolean schoolConfirmed;
        /** "1" captcha checks, "2" photo checks; "0", "1" or "n-m" (see the list screens). */
        public String checkMethod, checkTimeLen;
        /** Required minutes of offline (classroom) training, parts 1 and 4 (TrainLog km 21, 24). */
        public int off1TimeLen, off4TimeLen;
        /** The course lists this trainee is given (Project1, Project4, Cert1List, ...). */
        public List<String> lists = new ArrayList<>();
        /** Set by Login2: the trainee says the school on file is wrong. */
        public boolean disputed;
        /** Bank question ids already sent to this trainee by GetQuestionBank. */
        public transient Set<Integer> bankIds = new HashSet<>();
        /** The exam handed out by GetExamQuestion and not yet submitted (null if none). */
        public transient String examPart;
        public transient List<Integer> examIds;
        /** A face photo passed since FACESOURCEGET last looked. */
        public transient boolean faceNew;
        /** The trainee's face does not match the one on file (tests set it): face photos fail. */
        public transient boolean faceMismatch;
        /** A bank part (1, 4, 5) that GetQuestionBank refuses this trainee (tests set it); 0 for none. */
        public transient int bankRefused;
    }

    public static class Course {
        @SerializedName("VU")
        public String vu;
        public String courseCode, courseName;
        /** Minutes in the theory lists, seconds in the Drive (科目二/三) list, as the app reads them. */
        public int timeLen;
        @SerializedName("DHUrl")
        public String dhUrl;
        public int sign;
    }

    public static class Group {
        public String id;
        public String itemName;
        /** Drive groups only: part 2 or 3, mode 1 预习 or 2 复习. */
        public int part, mode;
        public List<Course> data = new ArrayList<>();
        public List<Course> sub = new ArrayList<>();
    }

    public static class Question {
        public int id, part, type, unitId, status = 1;
        public String title, optionA, optionB, optionC, optionD, imageUrl, answer, remark, carType = "";
    }

    public static class ExamSetting {
        public int count, examTL, minTL, picNum, level;
        public String tip;
    }

    public static class Notice {
        public int id;
        public String title, body, addTime;
    }

    /** The newest release: Update answers its Status when the installed version is older, else 0. */
    public static class Version {
        public int apkCode, status;
        public String apkUrl, prompt;
    }

    /** One training-log row: a finished session, or offline training (km 21/24). */
    public static class LogRow {
        public String idCard, km, vid, startTime, endTime, phoneModel;
        @SerializedName("IPAddr")
        public String ipAddr;
        public int timeLen;
        /** "1" counted, "2" refused (over the daily cap). */
        public String isUpload;

        String day() {
            return endTime == null ? "" : endTime.substring(0, Math.min(10, endTime.length()));
        }
    }

    public static class Feedback {
        public String idCard, phone, remark, appType, time;
    }

    public static class ExamRecord {
        public String idCard, part;
        public int score, level, total;
        /** question id to the letters sent ("" when unanswered) */
        public Map<Integer, String> answers = new LinkedHashMap<>();
    }

    public static class Photo {
        public String idCard, endpoint, type, time;
        public boolean passed;
    }

    public Settings settings;
    public List<Region> regions = new ArrayList<>();
    public List<Account> accounts = new ArrayList<>();
    public Map<String, List<Group>> lists = new LinkedHashMap<>();
    public List<Group> drive = new ArrayList<>();
    public List<Question> questions = new ArrayList<>();
    public Map<String, ExamSetting> exams = new LinkedHashMap<>();
    public List<Notice> notices = new ArrayList<>();
    public Version version;
    public List<LogRow> trainLog = new ArrayList<>();

    // Added by requests.
    /** token to IdCard */
    public transient Map<String, String> tokens = new LinkedHashMap<>();
    public transient List<Feedback> feedback = new ArrayList<>();
    public transient List<ExamRecord> examResults = new ArrayList<>();
    public transient List<Photo> photos = new ArrayList<>();
    /** Endpoints that answer success with no data (tests set it). */
    public transient Set<String> noData = new HashSet<>();

    public static State load(String path) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, State.class);
        }
    }

    public synchronized Account account(String idCard) {
        for (Account a : accounts) {
            if (a.idCard.equals(idCard)) {
                return a;
            }
        }
        return null;
    }

    /** Issues a token for a trainee, as Login does (for tests that start past the login screen). */
    public synchronized String login(String idCard) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, idCard);
        return token;
    }

    public synchronized void setCheck(String idCard, String checkMethod, String checkTimeLen) {
        Account a = account(idCard);
        a.checkMethod = checkMethod;
        a.checkTimeLen = checkTimeLen;
    }

    /** The version record that Update compares the installed version code with. */
    public synchronized void setUpdate(int apkCode, int status, String prompt) {
        version.apkCode = apkCode;
        version.status = status;
        version.prompt = prompt;
    }

    public synchronized List<LogRow> log(String idCard, String km) {
        List<LogRow> out = new ArrayList<>();
        for (LogRow r : trainLog) {
            if (r.idCard.equals(idCard) && (km == null || km.equals(r.km))) {
                out.add(r);
            }
        }
        return out;
    }

    /** Counted minutes of one course. */
    public synchronized int learned(String idCard, String courseCode) {
        int n = 0;
        for (LogRow r : log(idCard, null)) {
            if ("1".equals(r.isUpload) && courseCode.equals(r.vid)) {
                n += r.timeLen;
            }
        }
        return n;
    }

    /** Counted minutes of online study on one day ("yyyy-MM-dd"); offline training (km 21, 24) left out. */
    public synchronized int dayMinutes(String idCard, String day) {
        int n = 0;
        for (LogRow r : log(idCard, null)) {
            if ("1".equals(r.isUpload) && day.equals(r.day()) && !r.km.equals("21") && !r.km.equals("24")) {
                n += r.timeLen;
            }
        }
        return n;
    }

    /** Counted minutes of one km code. */
    public synchronized int kmMinutes(String idCard, String km) {
        int n = 0;
        for (LogRow r : log(idCard, km)) {
            if ("1".equals(r.isUpload)) {
                n += r.timeLen;
            }
        }
        return n;
    }

    /** A course found by its code, with the km code of its list. */
    public static class Found {
        public final Course course;
        public final String km;
        /** a 科目二/三 course, whose TimeLen is in seconds */
        public final boolean drive;

        Found(Course course, String km, boolean drive) {
            this.course = course;
            this.km = km;
            this.drive = drive;
        }

        /** The course's length in minutes. */
        public int minutes() {
            return drive ? (course.timeLen + 59) / 60 : course.timeLen;
        }
    }

    public synchronized Found course(String code) {
        for (Map.Entry<String, List<Group>> e : lists.entrySet()) {
            for (Group g : e.getValue()) {
                for (Course c : g.data) {
                    if (c.courseCode.equals(code)) {
                        return new Found(c, LIST_KM.get(e.getKey()), false);
                    }
                }
            }
        }
        for (Group g : drive) {
            for (Course c : g.sub) {
                if (c.courseCode.equals(code)) {
                    return new Found(c, String.valueOf(g.part), true);
                }
            }
        }
        return null;
    }

    public synchronized Question question(int id) {
        for (Question q : questions) {
            if (q.id == id) {
                return q;
            }
        }
        return null;
    }
}
