package com.galvevik.jp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线考试题目 (the answer of UrlUtil.GetExamQuestion), parsed by Gson:
 * <pre>
 * {"result":0,"msg":"","data":[{"Id":12,"Type":2,"Title":"...","ImageUrl":"","OptionA":"...",
 *   "OptionB":"...","OptionC":"","OptionD":""}]}
 * </pre>
 * Type: 1 判断, 2 单选, 3 多选. ImageUrl is relative to UrlUtil.PHOTO_URI, "" when there is none;
 * an option that does not exist is "". Missing strings read as "".
 */
public class ExamResponse {
    private int result;
    private String msg;
    private List<DataBean> data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public List<DataBean> getData() {
        return data == null ? new ArrayList<DataBean>() : data;
    }

    public static class DataBean {
        private int Id;
        private int Type;
        private String Title;
        private String ImageUrl;
        private String OptionA;
        private String OptionB;
        private String OptionC;
        private String OptionD;

        public int getId() {
            return Id;
        }

        public int getType() {
            return Type;
        }

        public String getTitle() {
            return Title == null ? "" : Title;
        }

        public String getImageUrl() {
            return ImageUrl == null ? "" : ImageUrl;
        }

        public String getOptionA() {
            return OptionA == null ? "" : OptionA;
        }

        public String getOptionB() {
            return OptionB == null ? "" : OptionB;
        }

        public String getOptionC() {
            return OptionC == null ? "" : OptionC;
        }

        public String getOptionD() {
            return OptionD == null ? "" : OptionD;
        }
    }
}
