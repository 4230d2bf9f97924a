/*
 * Immutable event with two construction forms. Each constructor sets only its own fields and
 * leaves the others at Java defaults.
 */
package com.renrifen.driving.personal.edition.event;

import com.renrifen.driving.personal.edition.model.OrderInfo;

import java.util.Date;

/**
 * 订单列表变化：type 1 打开订单详情，-100 刷新当前日期的订单；
 * 只带日期的事件（type 为 0）表示在日历上选了某一天。
 */

public class OrderEvent {
    private int type;
    private OrderInfo mOrderInfo;
    private Date date;

    /**
     * The date stays null for this form.
     */
    public OrderEvent(int type, OrderInfo orderInfo) {
        this.type = type;
        this.mOrderInfo = orderInfo;
    }

    /**
     * Leaves type at 0 and mOrderInfo null, which is how receivers tell this date-only form apart.
     */
    public OrderEvent(Date date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public OrderInfo getOrderInfo() {
        return mOrderInfo;
    }

    public Date getDate() {
        return date;
    }

}
