/*
 * Plain holder of one course: seven fields, each read and written only through its accessor, with
 * no checks or defaults, so an unset string is null and an unset int is 0.
 */
package com.galvevik.jp.model;

/** One course of a course list; the lengths are in minutes. */
public class ChildEntity {

    private String VU;
    private int LearnTimeLen;
    private String CourseCode;
    /**
     * TimeLen and LearnTimeLen are two separate lengths of the same course; nothing here ties one
     * to the other or bounds either.
     */
    private int TimeLen;
    private String DHUrl;
    private String CourseName;
    private int Sign;

    public String getVU() {
        return VU;
    }

    public void setVU(String VU) {
        this.VU = VU;
    }

    public int getLearnTimeLen() {
        return LearnTimeLen;
    }

    public void setLearnTimeLen(int learnTimeLen) {
        LearnTimeLen = learnTimeLen;
    }

    public String getCourseCode() {
        return CourseCode;
    }

    public void setCourseCode(String courseCode) {
        CourseCode = courseCode;
    }

    public int getTimeLen() {
        return TimeLen;
    }

    public void setTimeLen(int timeLen) {
        TimeLen = timeLen;
    }

    public String getDHUrl() {
        return DHUrl;
    }

    public void setDHUrl(String DHUrl) {
        this.DHUrl = DHUrl;
    }

    public String getCourseName() {
        return CourseName;
    }

    public void setCourseName(String courseName) {
        CourseName = courseName;
    }

    public int getSign() {
        return Sign;
    }

    public void setSign(int sign) {
        Sign = sign;
    }
}
