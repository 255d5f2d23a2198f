package com.galvevik.jp.model;

/**
 * One answer of the online exam, as ExamActivity uploads it (UrlUtil.ExamUpload). The list is
 * turned into JSON by Gson and sent as the string value of "examData"; that object is
 * AES-encrypted into one form field with an empty name:
 * <pre>
 * {"examData":"[{\"Id\":12,\"Type\":2,\"Answer\":\"B\"},{\"Id\":13,\"Type\":3,\"Answer\":\"\"}]"}
 * </pre>
 * Answer is "" when unanswered, else the chosen letters in order, e.g. "AC".
 */
public class ExamData {
    private int Id;
    private int Type;
    private String Answer;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getAnswer() {
        return Answer;
    }

    public void setAnswer(String answer) {
        Answer = answer;
    }
}
