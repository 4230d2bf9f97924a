/*
 * Pairs an int type code with the OrderInfo it concerns. Both are fixed at construction, and the
 * order is stored unchecked, so it may be null.
 */
package com.renrifen.driving.personal.edition.event;

import com.renrifen.driving.personal.edition.model.OrderInfo;

/**
 * 我的订单编辑变化
 */

public class MyOrderEvent {
    private int type;
    private OrderInfo mOrderInfo;

    public MyOrderEvent(int type, OrderInfo orderInfo){
        this.type = type;
        this.mOrderInfo = orderInfo;

    }

    public int getType(){
        return type;
    }

    public OrderInfo getOrderInfo(){
        return mOrderInfo;
    }

}
