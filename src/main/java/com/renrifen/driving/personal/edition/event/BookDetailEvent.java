/*
 * Carries one int type code, fixed at construction and read via getType.
 */
package com.renrifen.driving.personal.edition.event;

/**
 * 预约单详情
 */

public class BookDetailEvent {
    private int type;

    public BookDetailEvent(int type){
        this.type = type;
    }

    public int getType(){
        return type;
    }

}
