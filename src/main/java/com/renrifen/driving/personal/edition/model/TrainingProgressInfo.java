/*
 * A holder for one step of learning progress: its text, a remark, a time, and a completion flag.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 学车进度项。
 */
public class TrainingProgressInfo {
    private String progressValue;//进度内容
    private String remark;//备注
    private String createdTime;//时间
    /**
     * The flag is an int, not a boolean, so any value other than 1, including the default 0, is
     * treated as not finished only by convention.
     */
    private int finishFlag;//1 已完成

    public String getProgressValue() {
        return progressValue;
    }

    public void setProgressValue(String progressValue) {
        this.progressValue = progressValue;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public int getFinishFlag() {
        return finishFlag;
    }

    public void setFinishFlag(int finishFlag) {
        this.finishFlag = finishFlag;
    }
}
