/*
 * Holds the server addresses as static constants that are all built once, when the class loads.
 * Setting jp.server after UrlUtil is first used changes nothing. Page, photo and video addresses
 * hang directly off the base, and API endpoints are built by api() from the name passed in,
 * exactly as written.
 */
package com.galvevik.jp.util;

/**
 * Every server address the app uses, all under one base URL read from the system property
 * {@code jp.server} (this machine by default). Each endpoint is {@code BASE + "api/" + its name}.
 */
public class UrlUtil {

    /**
     * BASE must stay the first static field. Static fields are initialised in order, and api()
     * reads BASE, so an endpoint declared above it would be built from null, giving "nullapi/…".
     */
    public static final String BASE = base(System.getProperty("jp.server", "http://127.0.0.1:8088/"));

    private static String base(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    private static String api(String name) {
        return BASE + "api/" + name;
    }

    /** The site root: avatars live under {@code Uri + "new_jt/Uploads/Photo/"}. */
    public static final String Uri = BASE;
    /** The 科目二/三 reference pages. */
    public static final String UriTop = BASE + "page/";
    /** Question images of the online exam. */
    public static final String PHOTO_URI = BASE + "Photo/question/";
    /** The 科目二/三 skill videos. */
    public static final String s1 = BASE + "video/s1.html";
    /**
     * s1 to s6 differ only in the page number.
     */
    public static final String s2 = BASE + "video/s2.html";
    public static final String s3 = BASE + "video/s3.html";
    public static final String s4 = BASE + "video/s4.html";
    public static final String s5 = BASE + "video/s5.html";
    public static final String s6 = BASE + "video/s6.html";

    // account
    public static final String Login = api("Login");
    /**
     * Login, Login1 and Login2 are three separate endpoints, not aliases.
     */
    public static final String Login1 = api("Login1");
    public static final String Login2 = api("Login2");
    public static final String GetChoose = api("GetChoose");
    public static final String FindPwd = api("FindPwd");
    public static final String RESEtPASSWORD = api("RESEtPASSWORD");
    /**
     * ResetPwd and RESEtPASSWORD are different paths on the server.
     */
    public static final String ResetPwd = api("ResetPwd");
    public static final String ChangePhone = api("ChangePhone");
    public static final String PERINFO = api("PERINFO");
    public static final String OUTLOGIN = api("OUTLOGIN");
    /**
     * Update and UPDATE below differ only in case. Whether they reach the same handler depends on
     * how the server matches paths.
     */
    public static final String Update = api("Update");
    public static final String PUTFEED = api("PUTFEED");
    public static final String FACESOURCEGET = api("FACESOURCEGET");
    public static final String NOTIFICITION = api("NOTIFICITION");

    // question bank and online exam
    public static final String AskQuestionBank = api("AskQuestionBank");
    public static final String GetQuestionBank = api("GetQuestionBank");
    public static final String GetExamInfo = api("GetExamInfo");
    public static final String GetExamQuestion = api("GetExamQuestion");
    public static final String ExamUploadPhoto = api("ExamUploadPhoto");
    public static final String ExamUpload = api("ExamUpload");

    // training
    public static final String Project1 = api("Project1");
    public static final String Project2 = api("Project2");
    public static final String Project4 = api("Project4");
    public static final String Cert1List = api("Cert1List");
    public static final String Cert2List = api("Cert2List");
    public static final String Cert4List = api("Cert4List");
    /**
     * This is the training-section UPDATE endpoint, which is distinct from Update in the account
     * section.
     */
    public static final String UPDATE = api("UPDATE");
    public static final String UPDATE_CATCHPHOTO = api("UPDATE_CATCHPHOTO");
    public static final String UPLOAD_PHOTO = api("UPLOAD_PHOTO");
    public static final String UPLOAD_PERIOD = api("UPLOAD_PERIOD");
    public static final String DRIVE_GET_LIST = api("DRIVE_GET_LIST");
    public static final String GET_PERIOD = api("GET_PERIOD");
    public static final String TrainLog = api("TrainLog");
    public static final String StudyTime = api("StudyTime");
}
