/*
 * Pairs a Date with an isHas flag. The one-argument and no-argument constructors leave the flag
 * false. The Date reference is stored as given, not copied, so later changes to that Date object
 * show through.
 */
package com.renrifen.driving.personal.edition.model;

import java.util.Date;

public class DateInfo {
    private Date date;
    private boolean isHas;

    public DateInfo(Date date) {
        this.date = date;
    }

    public DateInfo(Date date, boolean isHas) {
        this.date = date;
        this.isHas = isHas;
    }

    public DateInfo() {
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isHas() {
        return isHas;
    }

    public void setHas(boolean has) {
        isHas = has;
    }
}
