/*
 * Plain bean of one coach booking entry: ids, coach name, ranking, price, experience, counts,
 * distance and start/end hours. Each getter returns its field unchanged and each setter stores its
 * value with no checks. Fields the source leaves out keep 0, 0.0 or null.
 */
package com.renrifen.driving.personal.edition.model;

public class BookingInfo {
    private int coachId;
    private String coachName;
    /**
     * A float, unlike price, which is a double; no rounding or range is applied here.
     */
    private float ranking;
    private String imageUrl;
    private double price;
    private int experienceYears;
    private int cupyNum;
    /**
     * Whole units only, in an unstated unit; any fractional distance has to be truncated before it
     * is stored.
     */
    private int distance;
    private int reservation2Id;//教练开放的时间的id

    /**
     * Underscored names carry over into the accessors getOrder_num and getR_cunt, so bean-based
     * mapping sees the properties as order_num and r_cunt.
     */
    private int order_num;//接单量
    private int r_cunt;//有效时长
    private int seatNum;//总的座位数


    public int getCoachId() {
        return coachId;
    }

    public void setCoachId(int coachId) {
        this.coachId = coachId;
    }

    public int getSeatNum() {
        return seatNum;
    }

    public void setSeatNum(int seatNum) {
        this.seatNum = seatNum;
    }

    public int getR_cunt() {
        return r_cunt;
    }

    public void setR_cunt(int r_cunt) {
        this.r_cunt = r_cunt;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public String getCoachName() {
        return coachName;
    }

    public void setCoachName(String coachName) {
        this.coachName = coachName;
    }

    public float getRanking() {
        return ranking;
    }

    public void setRanking(float ranking) {
        this.ranking = ranking;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getExperienceYears() {
        return experienceYears;
    }

    public void setExperienceYears(int experienceYears) {
        this.experienceYears = experienceYears;
    }

    public int getCupyNum() {
        return cupyNum;
    }

    public void setCupyNum(int cupyNum) {
        this.cupyNum = cupyNum;
    }

    public int getReservation2Id() {
        return reservation2Id;
    }

    public void setReservation2Id(int reservation2Id) {
        this.reservation2Id = reservation2Id;
    }

    /**
     * Kept as raw strings; nothing here parses them or checks that endHour is after startHour.
     */
    private String startHour;//开始时间
    private String endHour;//结束时间


    public String getStartHour() {
        return startHour;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    public String getEndHour() {
        return endHour;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }
}
