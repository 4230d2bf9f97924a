/*
 * Pairs an int status type with the video file name it refers to. Both are set once in the
 * constructor and only read afterwards through their getters.
 */
package com.renrifen.driving.personal.edition.event;

/**
 * 视频下载状态通知界面刷新事件
 */

public class VideoDownloadEvent {
    private int type;
    private String videoFileName;

    public VideoDownloadEvent(int type,String videoFileName){
        this.type = type;
        this.videoFileName = videoFileName;
    }

    public int getType(){
        return type;
    }


    public String getVideoFileName() {
        return videoFileName;
    }

}
