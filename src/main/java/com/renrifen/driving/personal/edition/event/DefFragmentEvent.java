/*
 * Wraps a single int type code that is set once and exposed through getType.
 */
package com.renrifen.driving.personal.edition.event;

/**
 * 自定义时间适配器回调接口
 */

public class DefFragmentEvent {
    private int type;

    public DefFragmentEvent(int type){
        this.type = type;
    }

    public int getType(){
        return type;
    }

}
