/*
 * Immutable holder of a single int type code, read through getType.
 */
package com.renrifen.driving.personal.edition.event;

/**
 * 教程
 */

public class TrainingPlanEvent {
    private int type;

    public TrainingPlanEvent(int type){
        this.type = type;
    }

    public int getType(){
        return type;
    }

}
