/*
 * Schedule for one coach on one training date, split into six fixed two-hour slots. Each slot is
 * described by two string fields: planN says whether the coach opened the slot, and availableN
 * gives its booking state. Slot N runs from 8 + 2*(N-1) to 10 + 2*(N-1) o'clock, so slot 4 covers
 * 14:00 to 16:00. The fields are separate rather than arrays, so code that walks the slots must
 * call each getter in turn.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 教练某一天的训练计划，分 6 个两小时时段（8 点到 20 点）。
 */
public class CoachTrainingPlanInfo {
    /**
     * Date text with no format check; its format is whatever the server or caller supplies.
     */
    private String trainDate;//训练日期
    private String plan1;//08:00-10:00 是否开放，"0" 未开放
    private String plan2;//10:00-12:00 是否开放，"0" 未开放
    private String plan3;//12:00-14:00 是否开放，"0" 未开放
    private String plan4;//14:00-16:00 是否开放，"0" 未开放
    private String plan5;//16:00-18:00 是否开放，"0" 未开放
    /**
     * The last slot ends at 20:00. There is no slot 7, so adding one needs new plan and available
     * fields and their accessors.
     */
    private String plan6;//18:00-20:00 是否开放，"0" 未开放
    /**
     * Codes other than "0" and "2" are not listed here. The codes are strings, so compare them
     * with equals, not ==.
     */
    private String available1;//08:00-10:00 状态，"0" 可预约，"2" 我的预约
    private String available2;//10:00-12:00 状态，"0" 可预约，"2" 我的预约
    private String available3;//12:00-14:00 状态，"0" 可预约，"2" 我的预约
    private String available4;//14:00-16:00 状态，"0" 可预约，"2" 我的预约
    private String available5;//16:00-18:00 状态，"0" 可预约，"2" 我的预约
    private String available6;//18:00-20:00 状态，"0" 可预约，"2" 我的预约

    public String getTrainDate() {
        return trainDate;
    }

    public void setTrainDate(String trainDate) {
        this.trainDate = trainDate;
    }

    public String getPlan1() {
        return plan1;
    }

    public void setPlan1(String plan1) {
        this.plan1 = plan1;
    }

    public String getPlan2() {
        return plan2;
    }

    public void setPlan2(String plan2) {
        this.plan2 = plan2;
    }

    public String getPlan3() {
        return plan3;
    }

    public void setPlan3(String plan3) {
        this.plan3 = plan3;
    }

    public String getPlan4() {
        return plan4;
    }

    public void setPlan4(String plan4) {
        this.plan4 = plan4;
    }

    public String getPlan5() {
        return plan5;
    }

    public void setPlan5(String plan5) {
        this.plan5 = plan5;
    }

    public String getPlan6() {
        return plan6;
    }

    public void setPlan6(String plan6) {
        this.plan6 = plan6;
    }

    public String getAvailable1() {
        return available1;
    }

    public void setAvailable1(String available1) {
        this.available1 = available1;
    }

    public String getAvailable2() {
        return available2;
    }

    public void setAvailable2(String available2) {
        this.available2 = available2;
    }

    public String getAvailable3() {
        return available3;
    }

    public void setAvailable3(String available3) {
        this.available3 = available3;
    }

    public String getAvailable4() {
        return available4;
    }

    public void setAvailable4(String available4) {
        this.available4 = available4;
    }

    public String getAvailable5() {
        return available5;
    }

    public void setAvailable5(String available5) {
        this.available5 = available5;
    }

    public String getAvailable6() {
        return available6;
    }

    public void setAvailable6(String available6) {
        this.available6 = available6;
    }
}
