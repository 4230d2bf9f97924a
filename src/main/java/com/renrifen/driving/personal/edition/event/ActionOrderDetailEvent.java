/*
 * Immutable holder of a single int type code, read back through getType.
 */
package com.renrifen.driving.personal.edition.event;

public class ActionOrderDetailEvent {
    private int type;

    public ActionOrderDetailEvent(int type){
        this.type = type;
    }

    public int getType(){
        return type;
    }

}
