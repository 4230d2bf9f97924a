/*
 * Row linking a question id to a list type, favorite or mistake. The type is a bare int, so values
 * outside 1 and 2 are accepted.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 收藏（type 1）或做错（type 2）的题目，存在 CollectOrErrorInfo 表里。
 */
public class CollectOrErrorInfo {
    private int type;//1 收藏，2 错题
    private int question_id;//题目id

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }
}
