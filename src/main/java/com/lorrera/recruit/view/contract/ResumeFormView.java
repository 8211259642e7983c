package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface ResumeFormView extends BaseActionView {
    /**
     * Ten positional arguments. completenessRate is the only int, so the order must match implementations.
     */
    void showResumeForm(String isAudit, boolean hasNewInterviewMsg, String accountName, String accountPhoto, String companyName, int completenessRate, boolean isRelatedCompany, boolean hasPhoto, String identificaAudit, String identificaAuditUrl);

    void showTagPairs(List<String> pictures, List<String> links);
    void showInfo(JSONObject info);
}
