/*
 * Holds one int type code, set once and exposed only through getType.
 */
package com.renrifen.driving.personal.edition.event;

/**
 * 我的预约单、教练订单付款状态变化
 */

public class PayEvent {
    private int type;

    public PayEvent(int type){
        this.type = type;
    }

    public int getType(){
        return type;
    }

}
