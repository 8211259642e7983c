package com.lorrera.recruit.utils;

/**
 * Option lists of the recruiter's pickers. A picked index is sent as the code (filters: 0 is
 * "全部"/"不限"; interview results and reasons: index + 1), so the order matters.
 */
public class AppConfig {
    /** Interview result filter; code = index, the same numbers as an invite's status. */
    public static final String[] statusOptions = {"全部", "通过面试", "未通过面试", "面试爽约", "面试结果待定"};
    /** Result set on an interview; sent as index + 1, and index 2 asks for a reason. */
    public static final String[] interviewResults = {"通过面试", "未通过面试", "未参加面试", "面试结果待定"};
    public static final String[] INTERVIEW_RESULTS = interviewResults;
    /** Why the candidate did not attend; sent as index + 1, and 2 warns the candidate. */
    public static final String[] absenceReasons = {"企业原因取消", "求职者爽约"};
    public static final String[] NOT_ATTEND_REASONS = absenceReasons;
    /** Interview time filters; code = index. */
    public static final String[] interviewTimes = {"全部", "今天", "明天", "近三天", "近一周"};
    public static final String[] inviteSourceTimes = {"全部", "今天", "近三天", "近一周", "近一月"};
    public static final String[] inviteStatusItems = {"全部", "今天", "近三天", "近一周", "近一月"};
    /** Days a job is extended by; the picked text is sent as the day count. */
    public static final String[] delayOptions = {"3", "7", "15", "30"};
    /** Lowest degree; index n is sent as "0n", 0 as "0". */
    public static final String[] educationOptions = {"不限", "初中", "高中", "中专", "大专", "本科", "硕士", "博士"};
    /** Years of work, as "n年" (the unit is stripped when sent). */
    public static final String[] workExperienceOptions = {"不限", "1年", "2年", "3年", "4年", "5年", "6年", "7年", "8年", "9年", "10年"};
    /** Ages; a range must go from a lower to a higher age. */
    public static final String[] ageOptions = numbers(16, 60, "");
    /** Heights from 150cm; the index is read back as 150 + index centimetres. */
    public static final String[] heightOptions = numbers(150, 200, "cm");

    private static String[] numbers(int from, int to, String unit) {
        String[] values = new String[to - from + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = (from + i) + unit;
        }
        return values;
    }
}
