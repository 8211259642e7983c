/*
 * Mutable holder for per-contact chat details shown next to a recent conversation: job, company,
 * HR station, status flags, name, avatar and last message. ChatContactRelativeStore fills it from
 * three inputs. Server JSON supplies the job and company fields. The latest message sets
 * lastMessage and hasRead. The user profile gives the name and avatar. The setters store values as
 * given, with no checks.
 */
package com.app.lorrera.utils.chat.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ChatContactRelative {
    private String avatar;
    private String contactName;
    /**
     * Filled from the JSON "job_flag" value; it is an empty string when that key is absent.
     */
    private String jobId;
    private String jobName;
    /**
     * Taken from "is_communication", and 0 when the key is absent or not a number.
     */
    private int communicate;
    /**
     * Taken from "chat_status", with the same default of 0.
     */
    private int status;
    /**
     * Starts as true, so a contact whose read state was never set counts as read.
     */
    private boolean hasRead = true;
    private IMMessage lastMessage;
    /**
     * True only when the server's "account_filtered" value is the string "1".
     */
    private boolean accountFiltered;

    /**
     * Filled from the JSON "company_name" value as a single string.
     */
    private String companyNames;
    private String hrStation;

    public int getCommunicate() {
        return communicate;
    }

    public String getCompanyNames() {
        return companyNames;
    }

    public String getContactName() {
        return contactName;
    }

    public String getHrStation() {
        return hrStation;
    }

    public String getJobId() {
        return jobId;
    }

    public String getJobName() {
        return jobName;
    }

    public IMMessage getLastMessage() {
        return lastMessage;
    }

    public int getStatus() {
        return status;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public boolean isAccountFiltered() {
        return accountFiltered;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCommunicate(int communicate) {
        this.communicate = communicate;
    }

    public void setCompanyNames(String companyNames) {
        this.companyNames = companyNames;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public void setHrStation(String hrStation) {
        this.hrStation = hrStation;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setLastMessage(IMMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setAccountFiltered(boolean accountFiltered) {
        this.accountFiltered = accountFiltered;
    }

    @Override
    public String toString() {
        return "ChatContactRelative{" +
                "contactName='" + contactName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", jobId='" + jobId + '\'' +
                ", jobName='" + jobName + '\'' +
                ", communicate=" + communicate +
                ", status=" + status +
                ", hasRead=" + hasRead +
                ", lastMessage=" + lastMessage +
                ", companyNames='" + companyNames + '\'' +
                ", hrStation='" + hrStation + '\'' +
                '}';
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
