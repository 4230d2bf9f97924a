/*
 * Comment picture that may carry a decoded Bitmap, an address or path, or both. Nothing here says
 * which one is set.
 */
package com.renrifen.driving.personal.edition.model;

import android.graphics.Bitmap;

/**
 * 评价图片：本地选的图片（photo）或图片地址（photoURL）。
 */
public class JudgePhotoInfo {
    private Bitmap photo;//本地图片
    private String photoURL;//图片地址或本地路径

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }
}
