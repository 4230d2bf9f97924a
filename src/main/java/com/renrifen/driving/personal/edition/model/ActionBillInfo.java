/*
 * Serializable holder for one ActionPayMethod. Java serialization of it succeeds only if a
 * non-null paymethod is serializable too.
 */
package com.renrifen.driving.personal.edition.model;

import java.io.Serializable;

public class ActionBillInfo implements Serializable {
    private ActionPayMethod paymethod;

    public ActionPayMethod getPaymethod() {
        return paymethod;
    }

    public void setPaymethod(ActionPayMethod paymethod) {
        this.paymethod = paymethod;
    }
}
