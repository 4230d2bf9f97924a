/*
 * Activity comment with the commenter's name, avatar, time and text, plus a list of attached
 * pictures as JudgePhotoInfo items. Unlike DriveJudgeInfo, it has no score. The picture list is
 * stored and returned by reference and is null until set, so a comment without pictures may have
 * either a null list or an empty one.
 */
package com.renrifen.driving.personal.edition.model;

import java.util.List;

/**
 * 活动评价。
 */
public class JudgeInfo {
    private String createdName;//评价人
    private String createdURL;//评价人头像
    private String createdTime;//评价时间
    private String content;//评价内容
    private List<JudgePhotoInfo> commentImgList;//评价图片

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<JudgePhotoInfo> getCommentImgList() {
        return commentImgList;
    }

    public void setCommentImgList(List<JudgePhotoInfo> commentImgList) {
        this.commentImgList = commentImgList;
    }
}
