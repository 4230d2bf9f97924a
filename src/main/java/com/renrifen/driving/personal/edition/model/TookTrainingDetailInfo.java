/*
 * A data holder for an accepted practice booking: its status, the times, the field and its
 * coordinates, the prices, and the coach who took it. Every member is a plain field with a getter
 * and a setter; nothing is computed here.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 已接单的练车详情。
 */
public class TookTrainingDetailInfo {
    private int id;//预约id
    /**
     * The setter stores any int. Codes other than the four listed pass through unchanged for the
     * code that reads them to handle.
     */
    private int status;//0 已接单，3 完成练车，4 交易完成，5 已取消
    private String trainDate;//练车日期
    /**
     * The date and the time slot are two separate strings. Nothing here joins them or parses them.
     */
    private String detailTrainDate;//练车时段
    private String trainingFieldName;//训练场名字
    private String rendezvous;//训练场地址
    /**
     * The latitude and longitude are plain doubles. If they are never set, both read 0.0, which is
     * a real point on the map and not a sign that no position is known.
     */
    private double latitude;//纬度
    private double longitude;//经度
    private double price;//单价
    /**
     * The unit price and the total are stored independently. Nothing checks that the total is a
     * whole multiple of the price.
     */
    private double amount;//总价
    /**
     * The booking holds the coach object itself, so any change made through this reference also
     * changes what other holders of the same reference see.
     */
    private CoachInfo coach;//接单教练

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTrainDate() {
        return trainDate;
    }

    public void setTrainDate(String trainDate) {
        this.trainDate = trainDate;
    }

    public String getDetailTrainDate() {
        return detailTrainDate;
    }

    public void setDetailTrainDate(String detailTrainDate) {
        this.detailTrainDate = detailTrainDate;
    }

    public String getTrainingFieldName() {
        return trainingFieldName;
    }

    public void setTrainingFieldName(String trainingFieldName) {
        this.trainingFieldName = trainingFieldName;
    }

    public String getRendezvous() {
        return rendezvous;
    }

    public void setRendezvous(String rendezvous) {
        this.rendezvous = rendezvous;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public CoachInfo getCoach() {
        return coach;
    }

    public void setCoach(CoachInfo coach) {
        this.coach = coach;
    }
}
