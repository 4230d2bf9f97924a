/*
 * Plain bean holding a coach's open slot (coach and reservation ids, start and end strings, flag,
 * dates). It also holds three detail groups, prefixed mor, aft and nig, each made of a begin
 * string, an end string and an int. Every accessor returns or stores its field unchanged, with no
 * parsing or checks.
 */
package com.renrifen.driving.personal.edition.model;

public class CoachAgainInfo {
    private int coachId;// 	教练Id
    private int reservationId;//教练开放出来的时间Id
    private String startTime;// 	预约开始时间
    private String endTime;// 	预约结束时间
    /**
     * An int whose values are not defined in this class; it is stored unchanged.
     */
    private int flag;//当天教练的信息是否完善
    /**
     * Both date and trainDate are free strings, and nothing here keeps them in step.
     */
    private String date;
    private String trainDate;//预约的日期


    //获取教练时间详情的字段
    private String morBeginTime;
    private String morEndTime;
    /**
     * Stored apart from morBeginTime and morEndTime and never derived from them, so code that
     * changes the pair must set this itself; the same holds for aftTime and nigTime.
     */
    private int morTime;

    private String aftBeginTime;
    private String aftEndTime;
    /**
     * Defaults to 0 when it is never set, which cannot be told apart from an explicit 0.
     */
    private int aftTime;

    private String nigBeginTime;
    private String nigEndTime;
    private int nigTime;

    public int getCoachId() {
        return coachId;
    }

    public void setCoachId(int coachId) {
        this.coachId = coachId;
    }

    public int getReservationId() {
        return reservationId;
    }

    public void setReservationId(int reservationId) {
        this.reservationId = reservationId;
    }

    /**
     * startTime and endTime are returned as stored; neither is compared with nor checked against
     * the mor, aft or nig groups.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getMorTime() {
        return morTime;
    }

    public void setMorTime(int morTime) {
        this.morTime = morTime;
    }

    public int getAftTime() {
        return aftTime;
    }

    public void setAftTime(int aftTime) {
        this.aftTime = aftTime;
    }

    public int getNigTime() {
        return nigTime;
    }

    public void setNigTime(int nigTime) {
        this.nigTime = nigTime;
    }

    public String getMorBeginTime() {
        return morBeginTime;
    }

    public void setMorBeginTime(String morBeginTime) {
        this.morBeginTime = morBeginTime;
    }

    public String getMorEndTime() {
        return morEndTime;
    }

    public void setMorEndTime(String morEndTime) {
        this.morEndTime = morEndTime;
    }

    public String getAftBeginTime() {
        return aftBeginTime;
    }

    public void setAftBeginTime(String aftBeginTime) {
        this.aftBeginTime = aftBeginTime;
    }

    public String getAftEndTime() {
        return aftEndTime;
    }

    public void setAftEndTime(String aftEndTime) {
        this.aftEndTime = aftEndTime;
    }

    public String getNigBeginTime() {
        return nigBeginTime;
    }

    public void setNigBeginTime(String nigBeginTime) {
        this.nigBeginTime = nigBeginTime;
    }

    public String getNigEndTime() {
        return nigEndTime;
    }

    public void setNigEndTime(String nigEndTime) {
        this.nigEndTime = nigEndTime;
    }

    public String getTrainDate() {
        return trainDate;
    }

    public void setTrainDate(String trainDate) {
        this.trainDate = trainDate;
    }
}
