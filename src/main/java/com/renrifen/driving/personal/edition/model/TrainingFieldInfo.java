/*
 * A data holder for a training field that Android can parcel. The Parcel constructor reads back
 * the nine fields that writeToParcel writes, in the same order. CREATOR is the hook the platform
 * uses to rebuild instances, including arrays of them, from a Parcel. Apart from that round trip,
 * every member is a plain getter or setter.
 */
package com.renrifen.driving.personal.edition.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 训练场信息。distance 不是服务器给的，是按当前定位算出的直线距离（米）。
 * Parcelable：ChooseTrainingFieldInfo 用 writeParcelable 写入它。
 */
public class TrainingFieldInfo implements Parcelable {
    private int id;//训练场id
    private String name;//训练场名字
    private String address;//详细地址
    private int district;//所在区县id
    private String districtName;//所在区县名
    private double latitude;//纬度
    private double longitude;//经度
    private int coachAmount;//教练数
    /**
     * The distance is an int, so any fraction of a metre is dropped before it reaches this field.
     */
    private int distance;//与当前位置的距离（米）

    /**
     * The public no-argument constructor leaves every field at its default (0 or null), ready for
     * the setters.
     */
    public TrainingFieldInfo() {
    }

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getDistrict() {
        return district;
    }

    public void setDistrict(int district) {
        this.district = district;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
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

    public int getCoachAmount() {
        return coachAmount;
    }

    public void setCoachAmount(int coachAmount) {
        this.coachAmount = coachAmount;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    @Override
    public int describeContents() {
        // Returning 0 states that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 写入顺序必须与 TrainingFieldInfo(Parcel) 的读取顺序一致
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeInt(this.district);
        dest.writeString(this.districtName);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.coachAmount);
        dest.writeInt(this.distance);
    }

    /**
     * The constructor is protected because it is reached through CREATOR and not called directly.
     * If a read is added or moved out of step with writeToParcel, every later field is read from
     * the wrong position.
     */
    protected TrainingFieldInfo(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.address = in.readString();
        this.district = in.readInt();
        this.districtName = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.coachAmount = in.readInt();
        this.distance = in.readInt();
    }

    /**
     * Android finds this through a public static final field that must be named CREATOR; with
     * another name, reading the object back from a Parcel fails at runtime.
     */
    public static final Parcelable.Creator<TrainingFieldInfo> CREATOR = new Parcelable
            .Creator<TrainingFieldInfo>() {
        @Override
        public TrainingFieldInfo createFromParcel(Parcel source) {
            return new TrainingFieldInfo(source);
        }

        @Override
        public TrainingFieldInfo[] newArray(int size) {
            // The array is only allocated, so every slot starts as null.
            return new TrainingFieldInfo[size];
        }
    };
}
