/*
 * Holds one correct answer's label as text. Despite the plural name, it carries a single label.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 题目的正确答案项。
 */
public class AnswerList {
    private String label;//答案标签，如 A、B、对

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
