/*
 * Holds a tab's text colour as a String and its icon Drawable; the colour string is not parsed
 * here, so its format is settled wherever it is read.
 */
package com.renrifen.driving.personal.edition.model;

import android.graphics.drawable.Drawable;

public class TabBar {
    private String txtColor;
    private Drawable icon;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getTxtColor() {
        return txtColor;
    }

    public void setTxtColor(String txtColor) {
        this.txtColor = txtColor;
    }
}
