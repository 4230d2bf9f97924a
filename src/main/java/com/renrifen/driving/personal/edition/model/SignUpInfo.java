/*
 * A data holder for one sign-up record, holding order data, the applicant's details and the
 * addresses of uploaded images. Every member is a field with a getter and a setter; nothing is
 * computed or validated here. Int fields that are never set stay at 0, and String fields stay
 * null.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 我的报名信息。
 */
public class SignUpInfo {
    private int id;//报名id
    private String orderNo;//订单号
    private int classId;//班型id
    private String className;//班型名称
    /**
     * Unlike the double amounts in other models, the fee here is an int, so any fraction is lost
     * before it reaches this field.
     */
    private int amount;//报名费用
    /**
     * The setter accepts any int. A value outside the three listed codes is kept as it is, and the
     * code that reads it decides what it means.
     */
    private int status;//0 未缴费，1 已交部分，2 已缴费
    private String createdTime;//报名时间
    private String realName;//姓名
    private String tel;//电话
    /**
     * Only the value 1 has a stated meaning. Every other value, including the default 0, is left
     * to the code that reads it.
     */
    private int gender;//1 男
    private String identity;//身份证号
    /**
     * The province, city and district are ids, not names. A field that was never set reads as 0.
     */
    private int desiredTrainProvice;//练车省份id
    private int desiredTrainCity;//练车城市id
    private int desiredTrainDistrict;//练车区县id
    private String desiredTrainPlace;//练车详细地址
    /**
     * These three image fields hold address strings only; nothing in this class loads or checks
     * the images.
     */
    private String lifePhotoURL;//生活照
    private String sfzzmurl;//身份证正面
    private String sfzfmurl;//身份证反面

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public int getDesiredTrainProvice() {
        return desiredTrainProvice;
    }

    public void setDesiredTrainProvice(int desiredTrainProvice) {
        this.desiredTrainProvice = desiredTrainProvice;
    }

    public int getDesiredTrainCity() {
        return desiredTrainCity;
    }

    public void setDesiredTrainCity(int desiredTrainCity) {
        this.desiredTrainCity = desiredTrainCity;
    }

    public int getDesiredTrainDistrict() {
        return desiredTrainDistrict;
    }

    public void setDesiredTrainDistrict(int desiredTrainDistrict) {
        this.desiredTrainDistrict = desiredTrainDistrict;
    }

    public String getDesiredTrainPlace() {
        return desiredTrainPlace;
    }

    public void setDesiredTrainPlace(String desiredTrainPlace) {
        this.desiredTrainPlace = desiredTrainPlace;
    }

    public String getLifePhotoURL() {
        return lifePhotoURL;
    }

    public void setLifePhotoURL(String lifePhotoURL) {
        this.lifePhotoURL = lifePhotoURL;
    }

    public String getSfzzmurl() {
        return sfzzmurl;
    }

    public void setSfzzmurl(String sfzzmurl) {
        this.sfzzmurl = sfzzmurl;
    }

    public String getSfzfmurl() {
        return sfzfmurl;
    }

    public void setSfzfmurl(String sfzfmurl) {
        this.sfzfmurl = sfzfmurl;
    }
}
