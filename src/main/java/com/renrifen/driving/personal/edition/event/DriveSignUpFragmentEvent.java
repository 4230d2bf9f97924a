/*
 * Holds one int type code, set in the constructor and read through getType.
 */
package com.renrifen.driving.personal.edition.event;

/**
 * 教练预约编辑变化
 */

public class DriveSignUpFragmentEvent {
    private int type;

    public DriveSignUpFragmentEvent(int type){
        this.type = type;
    }

    public int getType(){
        return type;
    }

}
