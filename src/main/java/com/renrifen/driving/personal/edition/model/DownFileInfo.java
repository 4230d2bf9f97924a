package com.renrifen.driving.personal.edition.model;

/**
 * 下载文件（可能是图片、声音或其他操作）
 */
public class DownFileInfo {
    //下载的URL
    public String Url;
    //存放的本地路径（注意，为完整路径,可能需要额外创建文件夹）
    public String LocalPath;
    //下载好后的文件名
    public String FileName;
}
