/*
 * Bundles an item index, a mode string and a CoachAgainInfo into one value. All three are set once
 * in the constructor, have no setters, and pass through unchecked, so the objects may be null.
 */
package com.renrifen.driving.personal.edition.event;

import com.renrifen.driving.personal.edition.model.CoachAgainInfo;

/**
 * 车型价格修改通知列表单选状态改变
 */

public class BookAgainEvent {
    private int mIndex;
    private CoachAgainInfo mCoachAgainInfo;
    private String mode;

    public BookAgainEvent(int index, String mode, CoachAgainInfo info) {
        this.mode = mode;
        this.mIndex = index;
        this.mCoachAgainInfo = info;
    }

    public CoachAgainInfo getCoachAgainInfo() {
        return mCoachAgainInfo;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getMode() {
        return mode;
    }

}
