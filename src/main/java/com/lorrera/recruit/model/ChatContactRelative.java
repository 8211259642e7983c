/*
 * Holds what the chat list shows for one conversation: the contact's name and avatar, the job and
 * company it concerns, two integer flags, a read marker and the latest message.
 * ChatContactRelativeStore creates one instance per session id and fills it from three sources:
 * server JSON, the latest message and the user profile. Until those updates run, a new instance
 * has null strings, zero flags and is marked read.
 */
package com.lorrera.recruit.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ChatContactRelative {

    private String contactName;
    private String avatar;
    private String jobId;
    private String jobName;
    /**
     * Filled from the is_communication JSON field, and 0 when that field is absent.
     */
    private int communicate;
    /**
     * Filled from the chat_status JSON field, and 0 when that field is absent.
     */
    private int status;
    /**
     * Starts true so a conversation with no known last message shows as read; only the store's
     * updateLastMessage can set it false.
     */
    private boolean hasRead = true;
    /**
     * May be null, because the store passes a null message straight through.
     */
    private IMMessage lastMessage;
    private String companyNames;

    public String getAvatar() {
        return avatar;
    }

    public int getCommunicate() {
        return communicate;
    }

    public String getCompanyNames() {
        return companyNames;
    }

    public String getContactName() {
        return contactName;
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

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setLastMessage(IMMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ChatContactRelative{" +
                "contactName='" + contactName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", jobId='" + jobId + '\'' +
                ", jobName='" + jobName + '\'' +
                ", communicate='" + communicate + '\'' +
                ", status=" + status +
                ", hasRead=" + hasRead +
                ", lastMessage=" + lastMessage +
                ", companyNames='" + companyNames + '\'' +
                '}';
    }
}
