/*
 * A Serializable holder for one teaching video: its server data, a local file name, and a
 * local-copy flag. isVideoExist checks the disk directly, while isLocal returns only what was last
 * passed to setIsLocal, so the two can disagree.
 */
package com.renrifen.driving.personal.edition.model;

import java.io.File;
import java.io.Serializable;

/**
 * 教学视频。videoFileName 和 isLocal 不是服务器给的：videoFileName 是视频地址的 MD5，
 * 下载完成的视频保存为 sdcard/driving_personal/video/videoFileName.mp4。
 */
public class VideoInfo implements Serializable {
    private int id;//视频id
    private String title;//视频标题
    private String imageURL;//视频封面
    private String vedioURL;//视频地址
    private String videoFileName;//本地文件名（不带 .mp4）
    /**
     * Only setIsLocal changes this flag; isVideoExist never reads it or writes it.
     */
    private boolean isLocal;//本地是否已有该视频

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getVedioURL() {
        return vedioURL;
    }

    public void setVedioURL(String vedioURL) {
        this.vedioURL = vedioURL;
    }

    public String getVideoFileName() {
        return videoFileName;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    /**
     * 本地是否已有下载完成（已改名为 .mp4）的视频文件
     */
    public boolean isVideoExist() {
        // A null or empty name returns false at once, before any file lookup is made.
        if (videoFileName == null || videoFileName.length() == 0) {
            return false;
        }
        // The path has no leading slash, so java.io.File resolves it against the process's current
        // directory. Only a file already renamed to .mp4 counts as present.
        File file = new File("sdcard/driving_personal/video/" + videoFileName + ".mp4");
        return file.exists();
    }
}
