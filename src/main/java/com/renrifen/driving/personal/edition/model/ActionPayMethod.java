/*
 * Serializable holder for one activity bill's payment type, an int code that the setter stores
 * without any range check.
 */
package com.renrifen.driving.personal.edition.model;

import java.io.Serializable;

/**
 * 活动账单的支付方式，type：2 微信，3 支付宝。
 */
public class ActionPayMethod implements Serializable {
    private int type;//支付类型

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
