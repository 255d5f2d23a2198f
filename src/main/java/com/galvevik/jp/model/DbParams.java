/*
 * Mutable holder for one downloaded question while it waits to be written; the setters store
 * values as given with no conversion or checks, so an unset string stays null and an unset int
 * stays 0. Question text, the four options, image URL, answer and remark are strings, while id,
 * unit, type, part and status are ints and car type is a string.
 */
package com.galvevik.jp.model;

/**
 * One question of the bank download (GetQuestionBank), queued until it is written to JfProblem.
 */
public class DbParams {

    /**
     * An int, so a question whose id was never set reads as 0.
     */
    private int id;
    private String title;
    /**
     * Each option has its own field rather than a list, so a question with fewer options leaves
     * the others null unless a setter fills them.
     */
    private String optionA;
    private String optionB;
    private String optionC;
    private String optionD;
    private String imageUrl;
    /**
     * Stored as a plain string exactly as set; nothing here compares it with the options.
     */
    private String answer;
    private int unitId;
    private int type;
    private int part;
    private String carType;
    private String remark;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOptionA() {
        return optionA;
    }

    public void setOptionA(String optionA) {
        this.optionA = optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public void setOptionB(String optionB) {
        this.optionB = optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public void setOptionC(String optionC) {
        this.optionC = optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public void setOptionD(String optionD) {
        this.optionD = optionD;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPart() {
        return part;
    }

    public void setPart(int part) {
        this.part = part;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
