/*
 * Holds one int operation code, set in the constructor and read via getOpType.
 */
package com.renrifen.driving.personal.edition.event;

/**
 * 支付相关的信息刷新
 */

public class PayEventBus {
    private int opType;

    public PayEventBus(int opType){
        this.opType = opType;
    }

    public int getOpType() {
        return opType;
    }


}
