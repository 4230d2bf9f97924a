package com.renrifen.driving.personal.edition.model;

/**
 * Positions and sizes are int, so offsets past 2147483647 bytes overflow.
 */
public class DownLoadInfo {
    //对应的线程id
    public int ThreadId;
   //下载的URL
    public String Url;
    //存放的临时路径（注意，为完整路径,包括文件名）
    public String tempName;
    //完成的大小
    public int CompeleteSize;
    //开始位置
    public int StartPos;
    //结束位置
    public int EndPos;
}
