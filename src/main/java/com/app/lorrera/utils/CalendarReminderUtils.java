/*
 * Collects event details from a JSON object, inserts a calendar event with a 120-minute alert into
 * the system calendar, and then opens that event in a calendar viewer. When no calendar exists,
 * getCalendarId first creates a local calendar account. hasEvent checks the stored events for one
 * whose title and description match. setEventData must run before addEvent or hasEvent, because
 * those read the fields it fills. Every provider call first checks the calendar permissions and
 * returns a failure value without them.
 */
package com.app.lorrera.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.basic.permission.PermissionRequester;
import com.basic.permission.PermissionUtils;
import com.basic.tools.basic.BasicActivity;

import java.util.TimeZone;

import org.json.JSONObject;

public class CalendarReminderUtils {
    /**
     * Supplies the content resolver for all calendar queries and inserts, the host that opens the
     * viewer, and the permission request component.
     */
    private BasicActivity activity;

    public CalendarReminderUtils(BasicActivity activity) {
        this.activity = activity;
    }

    private long beginTime; // 日历事件的开始时间
    private long endTime; // 日历事件的结束时间
    private String title; // 日历事件的标题
    private String remark; // 日历事件的描述
    private String address; // 日历事件的地点
    private String calendarUrl = "http://www.jobcalendar.example/";

    /**
     * Returns -1 without calendar permission or when the provider rejects the insert; otherwise
     * returns the new calendar's row id, parsed from the returned URI.
     */
    private long createCalendarAccount() {//在日历中建立账号并返回该账号ID
        boolean suc = PermissionUtils.isAllPermissionsGranted(PermissionUtils.getCalendarPermissions());
        if (!suc) {
            //没有日历权限
            return -1;
        }
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(Calendars.NAME, "日程助手App");
        value.put(Calendars.ACCOUNT_NAME, calendarUrl);
        value.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        value.put(Calendars.CALENDAR_DISPLAY_NAME, "日程助手App");
        value.put(Calendars.VISIBLE, 1);
        value.put(Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        value.put(Calendars.SYNC_EVENTS, 1);
        value.put(Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(Calendars.OWNER_ACCOUNT, calendarUrl);
        value.put(Calendars.CAN_ORGANIZER_RESPOND, 0);

        // Inserting into the calendars table goes through a URI marked as a sync-adapter call,
        // carrying the account name and local account type, which the calendar provider requires
        // for creating calendars.
        Uri calendarUri = Calendars.CONTENT_URI;
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, calendarUrl)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();

        Uri mUri = activity.getContentResolver().insert(calendarUri, value);

        return mUri == null ? -1 : ContentUris.parseId(mUri);
    }

    /**
     * 获取用于收集日历事件提醒的ID
     *
     * @return 返回-1表示失败
     */
    public int getCalendarId() {// 首先在日历账户表中查询是日历账户表中否添加了日历事件账户,如果没有添加,则自己添加
        // Reuses whatever calendar the query finds first, so a new local account is created only
        // when the device has no calendar at all.
        int id = queryCalendarId();
        if (id >= 0) {
            return id;
        } else {
            long insertId = createCalendarAccount();
            if (insertId >= 0) {
                // Re-queries rather than returning insertId, so the result is the calendar that
                // sorts first by access level, which need not be the new one.
                return queryCalendarId();
            }
        }
        return -1;
    }

    private int queryCalendarId() {
        // Sorted by access level descending, and the first row's id is used.
        Cursor userCursor = activity.getContentResolver().query(Calendars.CONTENT_URI, null, null, null, Calendars.CALENDAR_ACCESS_LEVEL + " DESC ");
        if (userCursor == null)
            return -1;
        // 存在现有账户，取第一个账户的id返回
        int id = -1;
        try {
            int count = userCursor.getCount();
            // With no rows the id stays -1, which getCalendarId reads as no calendar.
            if (count > 0) {
                userCursor.moveToFirst();
                id = userCursor.getInt(userCursor.getColumnIndex(Calendars._ID));
            }
        } finally {
            if (userCursor != null) {
                userCursor.close();
            }
        }
        return id;
    }

    /**
     * 插入日历事件
     */
    private int insertEvent() {
        try {
            boolean hasPermission = PermissionUtils.isAllPermissionsGranted(PermissionUtils.getCalendarPermissions());
            if (!hasPermission) {
                return -1;
            }
            // Building the values calls getCalendarId, so this step may itself create a calendar
            // account.
            ContentValues event = buildEventValues();
            // 插入日历事件,并获取EventId
            Uri eventUri = activity.getContentResolver().insert(Events.CONTENT_URI, event);
            if (eventUri == null) {
                return -1;
            }

            // 插入提醒时间 开始前120分钟通知
            ContentValues values = new ContentValues();
            values.put(Reminders.EVENT_ID, ContentUris.parseId(eventUri));
            values.put(Reminders.MINUTES, 120);
            values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
            Uri reminderUri = activity.getContentResolver().insert(Reminders.CONTENT_URI, values);
            if (reminderUri == null) {
                // Deletes the event just inserted when its reminder can't be stored, so this
                // failure leaves no event behind without its alert.
                activity.getContentResolver().delete(eventUri, null, null);
                return -1;
            }
            // The event row id is narrowed to int for the return value; -1 means no permission or
            // a failed insert, and -11 below means an exception was caught.
            int id = (int) ContentUris.parseId(eventUri);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri remoteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, ContentUris.parseId(eventUri));
            // Shows the new event in a calendar viewer with its begin and end times, using a
            // request code the host activity receives with the result.
            intent.setData(remoteUri).putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
            activity.startActivityForResult(intent, ApiUrls.requestCode);
            return id;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return -11;
    }

    private ContentValues buildEventValues() {
        ContentValues event = new ContentValues();
        event.put(Events.TITLE, title);
        event.put(Events.DESCRIPTION, remark);
        event.put(Events.CALENDAR_ID, getCalendarId());
        event.put(Events.DTSTART, beginTime);
        event.put(Events.DTEND, endTime);
        event.put(Events.EVENT_LOCATION, address);
        event.put(Events.HAS_ALARM, 1);
        // The event time zone is a fixed ID, while account creation uses the device default.
        event.put(Events.EVENT_TIMEZONE, "Asia/Shanghai");
        return event;
    }

    /**
     * 添加日历事件
     */
    public void addEvent() {
        // An end time of 0 becomes the begin time, which gives a zero-length event.
        if (endTime == 0) {
            this.endTime = beginTime;
        }
        int suc = insertEvent();
        // Only -1 shows the manual-add toast; an event id or -11 shows nothing.
        if (suc == -1) {
            ToastUtil.showToast("日程添加失败,请手动到日历中添加");
        }
    }

    /**
     * Missing JSON keys come back from optString as empty strings. A non-null callback starts a
     * calendar permission request without a rationale, and the callback decides what happens next.
     */
    public void setEventData(JSONObject iCal, PermissionRequester.PermissionCallback callback) {
        this.title = iCal.optString("title");
        this.beginTime = CommonUtils.parseTimeMillis("yyyy-MM-dd HH:mm:ss", iCal.optString("start_time"));
        this.endTime = CommonUtils.parseTimeMillis("yyyy-MM-dd HH:mm:ss", iCal.optString("end_time"));
        remark = iCal.optString("remark");
        address = iCal.optString("address");
        if (null != callback) {
            PermissionRequester.Request request = activity.getToolsComponent().newRequest();
            request.setPermissions(PermissionUtils.getCalendarPermissions());
            request.setShowRationale(false);
            request.request(callback);
        }
    }

    public boolean hasEvent() {
        if(!PermissionUtils.isAllPermissionsGranted(PermissionUtils.getCalendarPermissions())){
            return false;
        }
        // Scans every event row and returns true at the first one whose description and title both
        // equal the stored remark and title exactly; the cursor is closed on both paths.
        Cursor cursor = activity.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    String desc = cursor.getString(cursor.getColumnIndex("description"));
                    String name = cursor.getString(cursor.getColumnIndex("title"));
                    if (remark.equals(desc) && title.equals(name)) {
                        cursor.close();
                        return true;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return false;
    }
}
