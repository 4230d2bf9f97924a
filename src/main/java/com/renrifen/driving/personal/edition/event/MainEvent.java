/*
 * Immutable carrier of one int type code, returned by getType.
 */
package com.renrifen.driving.personal.edition.event;

/**
 * 首页编辑变化
 */

public class MainEvent {
    private int type;

    public MainEvent(int type){
        this.type = type;
    }

    public int getType(){
        return type;
    }

}
