/*
 * Serializable enrollment class type holding its id, name, image, price, count of enrolled
 * trainees and its list of installment parts. The installment list is stored and returned by
 * reference, so changes a caller makes to the returned list show up in this object.
 */
package com.renrifen.driving.personal.edition.model;

import java.io.Serializable;
import java.util.List;

/**
 * 报名班型。
 */
public class ClassInfo implements Serializable {
    private int id;//班型id
    private String name;//班型名称
    private String photoURL;//班型图片
    private double amount;//价格
    private int traineeCount;//报名人数
    /**
     * Null until set. MortgageInfo is Serializable too, so this list's items do not block
     * serializing the class type.
     */
    private List<MortgageInfo> mortgageList;//分期信息

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getTraineeCount() {
        return traineeCount;
    }

    public void setTraineeCount(int traineeCount) {
        this.traineeCount = traineeCount;
    }

    public List<MortgageInfo> getMortgageList() {
        return mortgageList;
    }

    public void setMortgageList(List<MortgageInfo> mortgageList) {
        this.mortgageList = mortgageList;
    }
}
