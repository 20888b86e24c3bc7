package com.ralnozo.ecloud.link.model;

/**
 * A contact as the host app's contact provider reports it. avatar is a full file path; gender is
 * the provider's gender value.
 */
public class UserInfo {
    private int userid;
    private String userName;
    private String avatar;
    private int gender;
    private String phone;
    private String tel;

    public UserInfo(int userid, String userName, String avatar, int gender, String phone, String tel) {
        this.userid = userid;
        this.userName = userName;
        this.avatar = avatar;
        this.gender = gender;
        this.phone = phone;
        this.tel = tel;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
