package com.galvevik.jp.model;

/**
 * One training-log record (a study session) as the TrainLog request returns it: sign-in and
 * sign-out time, length in minutes, the device's IP and model, and the upload state ("1" synced).
 */
public class NewsList {
    private String start_time;
    private String end_time;
    private String time_len;
    private String ip;
    private String model;
    private String isupload;

    public NewsList(String start_time, String end_time, String time_len, String ip, String model, String isupload) {
        this.start_time = start_time;
        this.end_time = end_time;
        this.time_len = time_len;
        this.ip = ip;
        this.model = model;
        this.isupload = isupload;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getTime_len() {
        return time_len;
    }

    public String getIp() {
        return ip;
    }

    public String getModel() {
        return model;
    }

    public String getIsupload() {
        return isupload;
    }
}
