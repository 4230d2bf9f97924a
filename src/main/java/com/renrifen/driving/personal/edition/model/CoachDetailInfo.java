/*
 * Coach detail bean that nests other models beside the coach's own profile fields: a JudgeCount
 * summary, a list of DriveJudgeInfo comments, and a list of SubjectInfo subjects with their
 * prices. Unlike CoachInfo it is not Serializable. The summary and both lists are held by
 * reference and are null until set.
 */
package com.renrifen.driving.personal.edition.model;

import java.util.List;

/**
 * 教练详情。
 */
public class CoachDetailInfo {
    private String realName;//教练姓名
    private String imageUrl;//教练头像
    private String tel;//教练电话
    private int experienceYears;//教龄
    /**
     * A float, so a score read back may differ slightly from its decimal text; for example, 4.7 is
     * stored as about 4.6999998.
     */
    private float ranking;//评分
    private String introduction;//教练简介
    /**
     * The counts are kept separately from commentInfoList, so the number of list items need not
     * equal the total here.
     */
    private JudgeCount commentCount;//评价统计
    private List<DriveJudgeInfo> commentInfoList;//评价列表
    private List<SubjectInfo> subjectList;//教练的科目及价格

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getExperienceYears() {
        return experienceYears;
    }

    public void setExperienceYears(int experienceYears) {
        this.experienceYears = experienceYears;
    }

    public float getRanking() {
        return ranking;
    }

    public void setRanking(float ranking) {
        this.ranking = ranking;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public JudgeCount getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(JudgeCount commentCount) {
        this.commentCount = commentCount;
    }

    public List<DriveJudgeInfo> getCommentInfoList() {
        return commentInfoList;
    }

    public void setCommentInfoList(List<DriveJudgeInfo> commentInfoList) {
        this.commentInfoList = commentInfoList;
    }

    public List<SubjectInfo> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<SubjectInfo> subjectList) {
        this.subjectList = subjectList;
    }
}
