/*
 * One trainee's comment on a coach, with the commenter's name and avatar, the time, a numeric
 * score and the text. CoachDetailInfo holds a list of these.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 学员对教练的评价。
 */
public class DriveJudgeInfo {
    private String createdName;//评价人
    private String createdURL;//评价人头像
    /**
     * The time is kept as text, so sorting by this field compares strings, not dates.
     */
    private String createdTime;//评价时间
    /**
     * A float score with no range check.
     */
    private float score;//评分
    private String content;//评价内容

    public String getCreatedName() {
        return createdName;
    }

    public void setCreatedName(String createdName) {
        this.createdName = createdName;
    }

    public String getCreatedURL() {
        return createdURL;
    }

    public void setCreatedURL(String createdURL) {
        this.createdURL = createdURL;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
