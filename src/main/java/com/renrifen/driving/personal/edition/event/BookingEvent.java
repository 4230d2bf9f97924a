/*
 * Immutable event with two ints fixed at construction; there are no setters and no checks on the
 * values.
 */
package com.renrifen.driving.personal.edition.event;

/**
 * 预约教练：type 为预约方式，position 为教练在列表中的位置
 */

public class BookingEvent {
    private int type;
    private int position;

    public BookingEvent(int type, int position) {
        this.type = type;
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

}
