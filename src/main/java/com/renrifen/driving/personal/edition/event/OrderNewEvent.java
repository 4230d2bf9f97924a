/*
 * Carries a single int position, fixed at construction and read back through getPosition.
 */
package com.renrifen.driving.personal.edition.event;

/**
 * 报名成功倒计时是否结束
 */

public class OrderNewEvent {
    private int position;
    public OrderNewEvent(int position){
        this.position = position;
    }

    public int getPosition(){
        return position;
    }
}
