/*
 * Wraps a TrainingFieldInfo with a selected flag and makes the pair Parcelable. writeToParcel and
 * the Parcel constructor must handle fields in the same order: flag byte first, then the nested
 * parcelable.
 */
package com.renrifen.driving.personal.edition.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChooseTrainingFieldInfo implements Parcelable {
    private TrainingFieldInfo trainingFieldInfo;
    /**
     * Both public constructors leave this false until setIsChoose is called.
     */
    private boolean isChoose;

    public ChooseTrainingFieldInfo(TrainingFieldInfo trainingFieldInfo) {
        this.trainingFieldInfo = trainingFieldInfo;
    }

    public ChooseTrainingFieldInfo() {
    }

    public TrainingFieldInfo getTrainingFieldInfo() {
        return trainingFieldInfo;
    }

    public void setTrainingFieldInfo(TrainingFieldInfo trainingFieldInfo) {
        this.trainingFieldInfo = trainingFieldInfo;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as a byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.isChoose ? (byte) 1 : (byte) 0);
        // A null trainingFieldInfo is written as a null marker and read back as null.
        dest.writeParcelable(this.trainingFieldInfo, 0);
    }

    protected ChooseTrainingFieldInfo(Parcel in) {
        this.isChoose = in.readByte() != 0;
        // The class loader lets Parcel create the nested TrainingFieldInfo.
        this.trainingFieldInfo = in.readParcelable(TrainingFieldInfo.class.getClassLoader());
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ChooseTrainingFieldInfo> CREATOR = new Parcelable
            .Creator<ChooseTrainingFieldInfo>() {
        @Override
        public ChooseTrainingFieldInfo createFromParcel(Parcel source) {
            return new ChooseTrainingFieldInfo(source);
        }

        @Override
        public ChooseTrainingFieldInfo[] newArray(int size) {
            return new ChooseTrainingFieldInfo[size];
        }
    };
}
