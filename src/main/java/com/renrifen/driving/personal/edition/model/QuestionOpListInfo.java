/*
 * A holder for one option of a question, keeping its label and its text as two strings with no
 * checks.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 题目的选项。
 */
public class QuestionOpListInfo {
    private String label;//选项标签
    private String content;//选项内容

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
