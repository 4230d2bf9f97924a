/*
 * Wraps one content string, fixed at construction and returned unchanged by getContent.
 */
package com.renrifen.driving.personal.edition.event;

/**
 * 修改个人信息
 */

public class MyInfoEvent {
    private String content;

    public MyInfoEvent(String content){
        this.content = content;
    }

    public String getContent(){
        return content;
    }

}
