/*
 * Immutable event fixed at construction. startTime and endTime are stored exactly as given, with
 * no check that start comes before end.
 */
package com.renrifen.driving.personal.edition.event;

/**
 * 选中教练某天的一个时段进行预约：trainTime 为日期，startTime、endTime 为开始和结束的整点
 */

public class CoachBookEvent {
    private String trainTime;
    private int startTime;
    private int endTime;

    public CoachBookEvent(String trainTime, int startTime, int endTime) {
        this.trainTime = trainTime;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getTrainTime() {
        return trainTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

}
