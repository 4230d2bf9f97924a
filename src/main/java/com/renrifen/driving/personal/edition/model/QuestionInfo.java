/*
 * A plain data holder for one question-bank question: seven fields, each with a getter and a
 * setter, and no other logic. The setters store whatever they are given without checking it, and
 * the two list fields stay as strings, so a caller must parse them before it can read individual
 * answers or options.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 题库题目，存在 QuestionInfo 表里（列名即字段名）。
 * answerList、questionOptionList 以 JSON 文本保存，用时再解析。
 */
public class QuestionInfo {
    private int id;//题目id
    private int subject;//科目
    /**
     * The question type is a bare int. Nothing here limits its range, so any meaning it carries is
     * decided by the code that reads it.
     */
    private int type;//题型
    private String content;//题目内容（HTML）
    private String questionExplain;//题目详解
    private String answerList;//正确答案（JSON 文本）
    private String questionOptionList;//选项（JSON 文本）

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSubject() {
        return subject;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getQuestionExplain() {
        return questionExplain;
    }

    public void setQuestionExplain(String questionExplain) {
        this.questionExplain = questionExplain;
    }

    public String getAnswerList() {
        return answerList;
    }

    public void setAnswerList(String answerList) {
        this.answerList = answerList;
    }

    public String getQuestionOptionList() {
        return questionOptionList;
    }

    public void setQuestionOptionList(String questionOptionList) {
        this.questionOptionList = questionOptionList;
    }
}
