/*
 * Mutable profile record with a getter and setter for each text field and for the numeric level.
 * The text fields start as null and the level starts at 0 until set.
 */
package com.lorrera.recruit.support;

public class UserInfo2 {

    private String address;
    private String photoUrl;
    /**
     * The explicit 0 matches the int default, so a user who is never given a level reports 0.
     */
    private int level = 0;
    private String nickname;
    private String phone;
    private String email;
    private String company;
    private String title;

    public String getAddress() {
        return address;
    }

    public void setFlag(int flag) {
    }

    public int getLevel() {
        return level;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getCompany() {
        return company;
    }

    public String getTitle() {
        return title;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Any int is accepted, since no range is checked here.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
