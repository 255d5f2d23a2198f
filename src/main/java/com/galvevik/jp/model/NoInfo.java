package com.galvevik.jp.model;

/**
 * One notice of the NOTIFICITION list: its Id, Title, Body and AddTime.
 */
public class NoInfo {
    private String id;
    private String title;
    private String body;
    private String time;

    public NoInfo(String id, String title, String body, String time) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getTime() {
        return time;
    }
}
