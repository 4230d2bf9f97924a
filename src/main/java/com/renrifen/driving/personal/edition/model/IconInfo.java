/*
 * Server-set icon entry: a name, the address to download the icon from, and the text color.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 服务器配置的图标（名称、下载地址、文字颜色）。
 */
public class IconInfo {
    private String name;//图标名称
    private String iconURL;//图标下载地址
    /**
     * Because the value lacks the hash, "FF0000" must become "#FF0000" before it goes to a parser
     * that expects one.
     */
    private String colorValue;//文字颜色，不带 #

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getColorValue() {
        return colorValue;
    }

    public void setColorValue(String colorValue) {
        this.colorValue = colorValue;
    }
}
