package com.renrifen.driving.personal.edition.model;

/**
 * 完结车型信息，存在 FinishCarInfo 表里。
 * 目前只有主键列：DaoUtils 按字段建表，没有字段时建表语句不成立。
 */
public class FinishCarInfo {
    private int _id;//主键

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
