package com.renrifen.driving.personal.edition.model;

/**
 * 正在下载的视频记录（以 JSON 存在 SharedPreferences 的 downInfos 里）。
 */
public class DownInfo {
    private long id;//DownloadManager 的下载id
    private String fileName;//保存的文件名

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
