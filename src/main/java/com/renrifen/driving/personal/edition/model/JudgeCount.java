/*
 * Comment totals by rating level, used in CoachDetailInfo.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 评价统计。
 */
public class JudgeCount {
    /**
     * The total is stored as sent rather than summed, so it is not forced to equal good + normal +
     * bad, such as 8 from 5 + 2 + 1.
     */
    private int count;//评价总数
    private int good;//好评数
    private int normal;//中评数
    private int bad;//差评数

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getGood() {
        return good;
    }

    public void setGood(int good) {
        this.good = good;
    }

    public int getNormal() {
        return normal;
    }

    public void setNormal(int normal) {
        this.normal = normal;
    }

    public int getBad() {
        return bad;
    }

    public void setBad(int bad) {
        this.bad = bad;
    }
}
