package com.renrifen.driving.personal.edition.util;

/**
 * 题目图片下载助手。
 * 目前只被 ExaminationActivity、CollectPracticeActivity 声明为字段，没有调用任何方法，
 * 因此这里不提供成员。
 */
public class FileDownloadHelper {

}
