/*
 * Filter rule for searching chat contacts. With a keyword set, a contact passes only if its
 * contact name, job name or company names contain the keyword as a case-sensitive substring. An
 * empty or never-set keyword passes everyone. setKeyword stores the text and asks the attached
 * ContactFilter to reload.
 */
package com.app.lorrera.utils.filter;

import android.text.TextUtils;

import com.app.lorrera.utils.chat.model.ChatContact;
import com.app.lorrera.utils.chat.model.ChatContactRelative;
import com.app.lorrera.utils.chatfilter.ContactFilter;
import com.app.lorrera.utils.chatfilter.FilterRule;

/**
 * 搜索关键字过滤器
 */

public class KeywordFilter implements FilterRule {
    private String keyword;
    private ContactFilter listener;

    private boolean matchesMessage(ChatContactRelative item) {
        // Contacts without relative data cannot match a non-empty keyword.
        if (item == null) {
            return false;
        }
        if (containsKeyword(item.getContactName(), keyword)) {
            return true;
        }
        if (containsKeyword(item.getJobName(), keyword)) {
            return true;
        }
        if (containsKeyword(item.getCompanyNames(), keyword)) {
            return true;
        }
        return false;
    }

    private boolean containsKeyword(String target, String keyword) {
        return !TextUtils.isEmpty(target) && target.contains(keyword);
    }

    @Override
    public void attachTo(ContactFilter listener) {
        this.listener = listener;
    }

    @Override
    public boolean matches(ChatContact chatContact) {
        boolean noKeyword = TextUtils.isEmpty(keyword);
        return noKeyword || matchesMessage(chatContact.getContactRelative());
    }

    @Override
    public void clear() {
        // An empty string means no filtering, the same as null; no reload is triggered.
        keyword = "";
    }

    public void setKeyword(String newKeyword) {
        this.keyword = newKeyword;
        // Needs attachTo to have been called first.
        listener.reload();
    }
}
