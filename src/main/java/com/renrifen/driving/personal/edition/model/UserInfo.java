/*
 * A data holder for the logged-in student's profile and account fields. Every member is a getter
 * or a setter with no checks. Int fields that are never set read as 0, and String fields read as
 * null.
 */
package com.renrifen.driving.personal.edition.model;

/**
 * 登录学员信息，存在 UserInfo 表里（列名即字段名）。
 */
public class UserInfo {
    private String tel;//电话
    private String userName;//用户名
    private String realName;//姓名
    private String imageUrl;//头像
    private int gender;//1 男
    private String identity;//身份证号
    /**
     * The licence type is a String, not an int, so a comparison must use equals with "1" or "2".
     * Comparing it as a number would fail.
     */
    private String drivingLicenseType;//驾照类型，"1" 或 "2"
    private String examLocation;//报考地区
    private String homeAddress;//家庭地址
    /**
     * Like the home field, the work field below keeps the id of a district and not its name; 0
     * means it was never set.
     */
    private int homeDistinct;//家庭地址区县id
    private String workAddress;//工作地址
    private int workDistinct;//工作地址区县id
    /**
     * The promotion code is stored as given; no format is checked here.
     */
    private String promotionCode;//推广码
    /**
     * The balance is a float, so amounts can pick up float rounding error.
     */
    private float balance;//账户余额

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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

    public String getDrivingLicenseType() {
        return drivingLicenseType;
    }

    public void setDrivingLicenseType(String drivingLicenseType) {
        this.drivingLicenseType = drivingLicenseType;
    }

    public String getExamLocation() {
        return examLocation;
    }

    public void setExamLocation(String examLocation) {
        this.examLocation = examLocation;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public int getHomeDistinct() {
        return homeDistinct;
    }

    public void setHomeDistinct(int homeDistinct) {
        this.homeDistinct = homeDistinct;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public void setWorkAddress(String workAddress) {
        this.workAddress = workAddress;
    }

    public int getWorkDistinct() {
        return workDistinct;
    }

    public void setWorkDistinct(int workDistinct) {
        this.workDistinct = workDistinct;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }
}
