/*
 * Carries the contact details a user can exchange in chat: phone parts, a WeChat number, a remark
 * and an exchange type, each defaulting to an empty string rather than null. The enabled flag is
 * not an instance field, because isExchangeEnabled and setExchangeEnabled read and write AppPrefs.
 * So every instance sees the same value, and it outlives the object. clone gives a field-by-field
 * copy, which is enough for independent edits because all fields are immutable strings.
 */
package com.lorrera.recruit.model;

import androidx.annotation.NonNull;

import com.lorrera.recruit.utils.AppPrefs;

public class ChatContactWay implements Cloneable {

    private String accountExchangeType = "";
    private String accountExchangePhone = "";
    private String exchangeZoneNo = "";
    private String exchangePhoneNumber = "";
    private String exchangeExt = "";
    private String wechatNumber = "";
    private String exchangeRemark = "";

    public String getAccountExchangePhone() {
        return accountExchangePhone;
    }

    public String getAccountExchangeType() {
        return accountExchangeType;
    }

    public String getExchangeExt() {
        return exchangeExt;
    }

    /**
     * Shallow Object.clone. Because the class implements Cloneable this does not throw, though
     * callers still have to handle the checked exception.
     */
    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getExchangePhoneNumber() {
        return exchangePhoneNumber;
    }

    public String getExchangeRemark() {
        return exchangeRemark;
    }

    public String getExchangeZoneNo() {
        return exchangeZoneNo;
    }

    public String getWechatNumber() {
        return wechatNumber;
    }

    public boolean isExchangeEnabled() {
        return AppPrefs.getChatContactWayKeepAfter();
    }

    public void setAccountExchangePhone(String accountExchangePhone) {
        this.accountExchangePhone = accountExchangePhone;
    }

    public void setAccountExchangeType(String accountExchangeType) {
        this.accountExchangeType = accountExchangeType;
    }

    public void setExchangeExt(String exchangeExt) {
        this.exchangeExt = exchangeExt;
    }

    public void setExchangePhoneNumber(String exchangePhoneNumber) {
        this.exchangePhoneNumber = exchangePhoneNumber;
    }

    public void setExchangeRemark(String exchangeRemark) {
        this.exchangeRemark = exchangeRemark;
    }

    public void setExchangeZoneNo(String exchangeZoneNo) {
        this.exchangeZoneNo = exchangeZoneNo;
    }

    public void setExchangeEnabled(boolean enabled) {
        AppPrefs.setChatContactWayKeepAfter(enabled);
    }

    public void setWechatNumber(String wechatNumber) {
        this.wechatNumber = wechatNumber;
    }

    /**
     * Leaves out the enabled flag, which lives in preferences rather than in this object.
     */
    @Override
    public String toString() {
        return "ChatContactWay{" +
                "accountExchangeType='" + accountExchangeType + '\'' +
                ", accountExchangePhone='" + accountExchangePhone + '\'' +
                ", exchangeZoneNo='" + exchangeZoneNo + '\'' +
                ", exchangePhoneNumber='" + exchangePhoneNumber + '\'' +
                ", exchangeExt='" + exchangeExt + '\'' +
                ", wechatNumber='" + wechatNumber + '\'' +
                '}';
    }
}
