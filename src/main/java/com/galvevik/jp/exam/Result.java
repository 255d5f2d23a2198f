/*
 * Plain holder for one question: text fields filled from the database row, plus the answer state
 * set during practice. QuestionPager.showRightAndError counts a question only when finishAnswer is
 * true: as right when chooseResult is also true, and as wrong otherwise. QuestionActivity parses
 * q_id as the number used for the collect flag. Several fields have setters only and are never
 * read here.
 */
package com.galvevik.jp.exam;

/**
 * One question as read from JfProblem (every column as text), with the trainee's answer state.
 * answer holds the option codes "1".."4" for A..D, several in ascending order for multi choice.
 */
public class Result {

    private String q_id;
    private String question;
    /**
     * Option codes as text; "13" means A and C in a multi-choice question.
     */
    private String answer;
    private String item1;
    private String item2;
    private String item3;
    private String item4;
    private String url;
    private String subject_type;
    private String car_type;
    private String type;
    private String unit;
    private String unit_id;
    /**
     * Read through getBestanswer rather than a getter named after the field.
     */
    private String banswer;
    private String errorflag;
    private String collectflag;

    private boolean chooseResult;//答对
    private boolean finishAnswer;//已作答
    /**
     * Set through its setter only; nothing here reads it.
     */
    private int rightAnswer;
    /**
     * Set through its setter only; nothing here reads it.
     */
    private int errorAnswer;

    /**
     * The question number as text; QuestionActivity parses it with Integer.parseInt.
     */
    public String getQ_id() {
        return q_id;
    }

    public void setQ_id(String q_id) {
        this.q_id = q_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getItem1() {
        return item1;
    }

    public void setItem1(String item1) {
        this.item1 = item1;
    }

    public String getItem2() {
        return item2;
    }

    public void setItem2(String item2) {
        this.item2 = item2;
    }

    public String getItem3() {
        return item3;
    }

    public void setItem3(String item3) {
        this.item3 = item3;
    }

    public String getItem4() {
        return item4;
    }

    public void setItem4(String item4) {
        this.item4 = item4;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    /**
     * The explanation (column bestanswer); "" when there is none.
     */
    public String getBestanswer() {
        return banswer;
    }

    public void setBanswer(String banswer) {
        this.banswer = banswer;
    }

    public void setErrorflag(String errorflag) {
        this.errorflag = errorflag;
    }

    public void setCollectflag(String collectflag) {
        this.collectflag = collectflag;
    }

    public boolean isChooseResult() {
        return chooseResult;
    }

    public void setChooseResult(boolean chooseResult) {
        this.chooseResult = chooseResult;
    }

    /**
     * Must be true before chooseResult counts at all in the 对/错 totals.
     */
    public boolean isFinishAnswer() {
        return finishAnswer;
    }

    public void setFinishAnswer(boolean finishAnswer) {
        this.finishAnswer = finishAnswer;
    }

    public void setRightAnswer(int rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public void setErrorAnswer(int errorAnswer) {
        this.errorAnswer = errorAnswer;
    }
}
