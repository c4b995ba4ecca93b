/*
 * Mutable holder for one feedback entry with a plain getter and setter per field and no checks:
 * read takes any int, and question and answer may be null.
 */
package com.talletix.mifm.feedback;

/**
 * 一条意见反馈：id 为服务器编号，code 为反馈类型（subjectid），question 为用户的反馈内容，
 * answer 为客服回复，read 为阅读状态（0 未读，1 已读）。
 */
public class FeedBack {
    /**
     * Unlike the int code, this is a long, so ids beyond the int range fit.
     */
    private long id;
    private int code;
    private String question;
    private String answer;
    private int read;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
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

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }
}
