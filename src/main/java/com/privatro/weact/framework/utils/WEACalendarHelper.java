/*
 * Bridges the app's activity beans to the Android calendar provider. Activity data becomes a
 * WEACalendarEvent, then ContentValues, which are inserted into the Events table along with an
 * optional Reminders row. addEventToCalendar does its query and inserts on the calling thread and
 * returns the new row id. Reads, updates and deletes go through AsyncQueryHandler and report back
 * through WEACallbackListener, which gets the string "ok" for done or not found, or a bean when a
 * row was found. Title lookups feed the found id into the id-based update or delete, and an event
 * update then chains into a reminder read that decides whether to insert, update or delete the
 * reminder row.
 */
package com.privatro.weact.framework.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.error.VolleyError;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.framework.bo.WEACalendarEvent;
import com.privatro.weact.framework.bo.WEACalendarReminderBO;
import com.privatro.weact.utils.AsyncCalendarEventAdd;

import java.util.TimeZone;

public class WEACalendarHelper {
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile WEACalendarHelper instance = null;
    private static final String TAG = WEACalendarHelper.class.getSimpleName();

    /**
     * Lazily creates the one shared helper; the second null check inside the lock stops two
     * threads that both passed the first check from each constructing one.
     */
    public static WEACalendarHelper getInstance() {
        if (instance == null) {
            synchronized (WEACalendarHelper.class) {
                if (instance == null) {
                    instance = new WEACalendarHelper();
                }
            }
        }

        return instance;
    }

    /**
     * Private so the only instance comes from getInstance.
     */
    private WEACalendarHelper() {
    }

    /**
     * Maps an activity bean onto a calendar event, or returns null for a null bean. The alarm flag
     * is always set, and the reminder offset type is copied unchanged.
     */
    public WEACalendarEvent activityItemToCalendarEvent(ActActivityBean activityItem) {
        WEACalendarEvent newEvent = null;
        if (activityItem == null)
            return newEvent;


        newEvent = new WEACalendarEvent();
        newEvent.setTitle(activityItem.getTitle());
        newEvent.setDesc(activityItem.getDesc());
        newEvent.setBeginTime(activityItem.getBeginTime());
        newEvent.setEndTime(activityItem.getEndTime());
        newEvent.setbAlarm(true);
        // Whether this duration or the end time reaches the provider depends on isUsingDuration,
        // which eventToContentValues checks.
        newEvent.setDuration("+P1H");

        byte reminderType = activityItem.getReminderOffsetType();
        newEvent.setReminderType(reminderType);

        return newEvent;
    }


    /**
     * Builds the Events insert row and returns null for a null event. Exactly one of DTEND or
     * DURATION is written, chosen by isUsingDuration. HAS_ALARM is written only when the alarm
     * flag is set; otherwise the column is left unset.
     */
    public ContentValues eventToContentValues(WEACalendarEvent event){
        ContentValues values = null;
        if (event == null) {
            return values;
        }

        long dtstart = event.getDtStart();
        long dtend = event.getDtEnd();
        boolean bUseDuration = event.isUsingDuration();

        values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, dtstart);

        // 不能同时为一个event指定 dtend 和 duration
        if (!bUseDuration)
            values.put(CalendarContract.Events.DTEND, dtend);//结束时间

        values.put(CalendarContract.Events.TITLE, event.getTitle());//标题


        values.put(CalendarContract.Events.DESCRIPTION, event.getDesc());//描述
        if (bUseDuration)
            values.put(CalendarContract.Events.DURATION, event.getDuration());

        if (event.isbAlarm())
            values.put(CalendarContract.Events.HAS_ALARM, 1);//提醒

        return values;
    }


    /**
     * Adds the activity only when it has a non-empty title, preferences exist, and the
     * CALENDAR_IN_SETTING preference reads true. Otherwise it returns without touching the
     * callback Handler. The converted event and the Handler are handed to AsyncCalendarEventAdd.
     */
    public void addActivityToCalendar(Context context, ActActivityBean activityItem, Handler callback){


        if (activityItem != null && !TextUtils.isEmpty(activityItem.getTitle())
                && WEAContext.getInstance().getPreferences() != null)  {


            //是否选择在自带日历添加日程
            boolean bNotToCalendar = true;
            // The flag starts true and flips only on a true preference read, so anything else
            // means no calendar entry.
            if (WEAContext.getInstance().readBoolean("CALENDAR_IN_SETTING"))
                bNotToCalendar = false; //end if

            Log.d(TAG, "addActivityToCalendar: add to calendar: " + (!bNotToCalendar));

            if (!bNotToCalendar) {
                WEACalendarEvent event = activityItemToCalendarEvent(activityItem);

                AsyncCalendarEventAdd asyncCalendarEventAdd = new AsyncCalendarEventAdd(context, callback);
                // add to calendar asynchronously
                asyncCalendarEventAdd.execute(event);
            }//end if
        }//end if
    } //addActivityToCalendar


    /**
     * Add an event to the calendar, with a reminder if the event has reminder minutes set.
     *
     * @return id of the new event, or -1 on failure
     */
        public long addEventToCalendar(Context context, WEACalendarEvent event) {
            // Runs the calendar query and up to two inserts on the calling thread; every failure
            // path returns -1 rather than throwing.
            if (context==null)
                return -1;

            // All columns of every calendar are read. The target is the first row with a non-empty
            // name, and the code falls back to the first row when no row has one.
            String calanderURL = "content://com.android.calendar/calendars";
            ContentResolver cr = context.getContentResolver();

            String calId = null;

            //find id of calendar, which name is not empty
            Cursor userCursor = cr.query(Uri.parse(calanderURL), null,
                    null, null, null);
            if (userCursor == null)
                return -1;

            String calendarName="";
            String accountName = "";

            userCursor.getCount();
            boolean bFound = false;
            userCursor.moveToFirst();
            // Example: with rows named "" and "Work", the loop stops on the second row and its _id
            // is used. With zero rows the loop is skipped, calId stays null, and -1 is returned.
            while (!userCursor.isAfterLast()){
                calendarName = userCursor.getString(userCursor.getColumnIndex("name")); //名称
                accountName = userCursor.getString(userCursor.getColumnIndex("ACCOUNT_NAME")); //账号名称

                Log.d(TAG, "addEventToCalendar: name: " + calendarName + " -- ACCOUNT_NAME: " + accountName);
                if (!TextUtils.isEmpty(calendarName)){
                    bFound = true;
                    break;
                }//end if
                else {
                    userCursor.moveToNext();
                }//end else
            }//end while

            // When the loop ran past the end without a match, the cursor sits after the last row,
            // so it is rewound to the first row before _id is read.
            if (userCursor != null && userCursor.getCount() > 0) {
                 if (!bFound)
                     userCursor.moveToFirst();
                 // The id is kept as a string and later written as CALENDAR_ID.
                 calId = userCursor.getString(userCursor.getColumnIndex("_id")); //id
            } //end if

            if (userCursor != null) {
                userCursor.close();
                userCursor = null;
            }//end if

            Log.d(TAG, "addEventToCalendar: calendar id:" + calId);

            // Without a calendar there is nothing to attach the event to, so the method fails
            // before looking at the event.
            if (TextUtils.isEmpty(calId))
                return -1;


            // An event whose times fail isValidTime is rejected before any row is written.
            if (!event.isValidTime()) {
                Log.e(TAG, "addEventToCalendar: \u8bbe\u5b9a\u65e5\u5386\u63d0\u9192\uff0c\u6d3b\u52a8\u7684\u5f00\u59cb\u65f6\u95f4\u4e0d\u80fd\u4e3a\u7a7a");
                return -1;
            }//end if

            long eventID = -1;

            ContentValues values = eventToContentValues(event);
            if (values == null) {
                return -1;
            }

            // Time zone and calendar id are added on top of the shared field mapping because a new
            // event needs both and eventToContentValues leaves them out.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());//设定时区
            values.put(CalendarContract.Events.CALENDAR_ID, calId); //日历id
            Uri uri = null;

            // A missing calendar write permission shows up as SecurityException. Both catch blocks
            // leave uri null, which becomes -1 below.
            try {
                uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            } catch (SecurityException se) {
                se.printStackTrace();
                Log.e(TAG, "addEventToCalendar: no permission");
            }
            catch (Exception e){
                e.printStackTrace();
            }
            if (uri == null)
                return -1;
            // The inserted row's URI ends with the new event id; a URI whose last segment is 42
            // yields eventID 42.
            eventID = Long.parseLong(uri.getLastPathSegment());
            Log.d(TAG, "addEventToCalendar: eventId:" + eventID);

            int reminderMinutes = event.getReminderMinutes();
            // The reminder needs the event id, so it is inserted only after the event insert
            // succeeded. A failed reminder insert is only logged and does not change the returned
            // id, so the caller gets an event without a reminder.
            if (reminderMinutes >= 0){//假如 REMINDER MINUTES = -1 就不要添加提醒

                ContentValues values1 = new ContentValues();
                values1.put(CalendarContract.Reminders.MINUTES,reminderMinutes); //提前时间分钟数

                values1.put(CalendarContract.Reminders.EVENT_ID, eventID);//日历提醒事件id
                // 1 is CalendarContract.Reminders.METHOD_ALERT, the same value addCalendarReminder
                // writes.
                values1.put(CalendarContract.Reminders.METHOD, 1);
                try {
                    cr.insert(CalendarContract.Reminders.CONTENT_URI, values1);
                } catch (SecurityException se) {
                    se.printStackTrace();
                    Log.e(TAG, "addEventToCalendar: no permission");
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            } //end if

            return eventID;
        } //addEventToCalendar


   /**
    * Looks up one event asynchronously, by _id when eventId is positive and by exact title
    * otherwise. The listener gets onError when the provider returns no cursor, and onFinish("ok")
    * when nothing matches. When something matches it gets onFinish with a WEACalendarEvent for the
    * first row in title order. Callers tell found from not found with instanceof WEACalendarEvent.
    */
   public void readCalendarEvent(final Context context, String title, final long eventId, final WEACallbackListener callBackListener) {

       Log.d(TAG, "readCalendarEvent: title:" + title + " eventId:" + eventId);
       ContentResolver cr = context.getContentResolver();
       AsyncQueryHandler queryHandler = new AsyncQueryHandler(cr){
           @Override
           protected void onQueryComplete(int token, Object cookie, Cursor cursor) {


               Log.d(TAG, "onQueryComplete: token:" + token + " cursor:" + cursor);
               //查询日历事件错误
               if (cursor == null) {
                   VolleyError volleyError = new VolleyError("\u65e5\u5386\u64cd\u4f5c\u5f02\u5e38");

                   if (callBackListener != null) {
                       callBackListener.onError(volleyError);
                   }//end if
                   return;
               }//end if

               //查询结果为空
               if (cursor.getCount() < 1) {
                   cursor.close();
                   if (callBackListener != null) {
                       callBackListener.onFinish("ok");
                   }//end if
                   return;
               }//end if


               int idIndex = cursor.getColumnIndex(CalendarContract.Events._ID);
               int titleIndex = cursor.getColumnIndex(CalendarContract.Events.TITLE);

               // The cursor starts before the first row, so one moveToNext lands on the first
               // match. Further matches, such as several events sharing a title, are ignored.
               if (cursor.moveToNext()) {
                   long id = cursor.getInt(idIndex);
                   String title = cursor.getString(titleIndex);
                   Log.d(TAG, "onQueryComplete: event id:" + id + " title:" + title);
                   WEACalendarEvent calendarEvent = new WEACalendarEvent(id, title);

                   if (callBackListener != null) {
                       callBackListener.onFinish(calendarEvent);
                   }//end if
               }//end if
               // Closed here and in the empty branch; the null branch has no cursor to close.
               cursor.close();
           }
       };

       String[] argStrings = {
               CalendarContract.Events._ID,
               CalendarContract.Events.TITLE
       };

       String selection = null;
       // One placeholder serves both branches. For example, eventId 0 with title "Run" selects
       // rows whose TITLE equals "Run", while eventId 42 selects _id "42".
       String[] selectionArgs = new String[1];

       if (eventId <= 0) {
           selection = CalendarContract.Events.TITLE + " = ?";
           selectionArgs[0] = title;
       } else {
           selection = CalendarContract.Events._ID + " = ?";
           selectionArgs[0] = String.valueOf(eventId);
       }

       // Token 1 is only echoed in the log and the cookie is unused, since each handler runs a
       // single operation.
       queryHandler.startQuery(1, null, CalendarContract.Events.CONTENT_URI,
               argStrings, selection, selectionArgs, CalendarContract.Events.TITLE);
   }//readCalendarEvent

    /**
     * Finds the event by title, copies the found id into newEvent, then runs the id-based update.
     * An empty title, a failed query and a title with no match all end without an update, with
     * nothing reported.
     */
    public void updateCalendarEvent(final Context context, String title, final WEACalendarEvent newEvent) {
        if (TextUtils.isEmpty(title))
            return;

        // Passing 0 as eventId makes readCalendarEvent match on title.
        getInstance().readCalendarEvent(context, title, 0, new WEACallbackListener() {
                    @Override
                    public void onError(VolleyError error) {
                        Log.e(TAG, "onError: \u7cfb\u7edf\u5f02\u5e38\uff0c\u67e5\u8be2\u65e5\u5386\u4e8b\u4ef6\u51fa\u9519");
                    }

                    @Override
                    public void onFinish(Object response) {
                        if (response instanceof WEACalendarEvent) {
                            //有查询到数据
                            WEACalendarEvent calendarEvent = (WEACalendarEvent) response;
                            long eventId = calendarEvent.getEventId();
                            newEvent.setEventId(eventId);
                            updateCalendarEvent(context, eventId, newEvent, new WEACallbackListener() {
                                @Override
                                public void onError(VolleyError error) {
                                    Log.d(TAG, "updateCalendarEvent onError: ");
                                }

                                @Override
                                public void onFinish(Object response) {
                                    Log.d(TAG, "updateCalendarEvent onFinish: ");
                                }
                            });


                        }//end if
                    }
                }
        );
    }


    /**
     * Partially updates the Events row with this id. Only positive times and a non-empty title or
     * description are written, so blank fields keep their stored values. Once the update
     * completes, whatever the row count, the reminder is reconciled through
     * checkAndUpdateCalendarReminder, and callBackListener is handed to that step rather than
     * called here.
     */
    public void updateCalendarEvent(final Context context, final long eventId, final WEACalendarEvent newEvent, final WEACallbackListener callBackListener) {
        Log.d(TAG, "updateCalendarEvent: eventId:" + eventId);
        if (context == null)
            return;
        if (newEvent == null)
            return;


        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();

        String title = newEvent.getTitle();
        String desc = newEvent.getDesc();
        String duration = newEvent.getDuration();
        boolean bUseDuration = newEvent.isUsingDuration();

        long dtstart = newEvent.getDtStart();
        long dtend = newEvent.getDtEnd();
        if (dtstart > 0)
            values.put(CalendarContract.Events.DTSTART, dtstart);

        // 不能同时为一个event指定 dtend 和 duration
        if (!bUseDuration) {
            if (dtend > 0)
                values.put(CalendarContract.Events.DTEND, dtend);//结束时间
        }

        if (!TextUtils.isEmpty(title))
            values.put(CalendarContract.Events.TITLE, title);//标题

        if (!TextUtils.isEmpty(desc))
            values.put(CalendarContract.Events.DESCRIPTION, desc);//描述

        if (bUseDuration)
            values.put(CalendarContract.Events.DURATION, newEvent.getDuration());

        // HAS_ALARM is only ever set to 1 here; a false flag leaves the stored value as it was.
        if (newEvent.isbAlarm())
            values.put(CalendarContract.Events.HAS_ALARM, 1);//提醒

        String selection = CalendarContract.Events._ID + " = ?";
        String[] selectionArgs = {"" + eventId};


        AsyncQueryHandler updateHandler = new AsyncQueryHandler(cr) {

            @Override
            protected void onUpdateComplete(int token, Object cookie, int result) {
                super.onUpdateComplete(token, cookie, result);

                Log.d(TAG, "onUpdateComplete: token:" + token + " result:" + result);

                // Method 0 travels in the BO but is never stored: the update path writes only
                // minutes, and the insert path always writes method 1.
                WEACalendarReminderBO reminderBO = new WEACalendarReminderBO(eventId, newEvent.getReminderMinutes(), 0);
                checkAndUpdateCalendarReminder(context, reminderBO, callBackListener);
            }
        };
        updateHandler.startUpdate(2, null, CalendarContract.Events.CONTENT_URI, values, selection, selectionArgs);
    }//updateCalendarEvent


    /**
     * Deletes the event found by title. A title with no match also reports onFinish("ok"), so the
     * caller sees the same result for a deletion and for no match. Query errors go to onError, and
     * an empty title returns without calling the listener.
     */
    public void removeCalendarEvent(final Context context, String title, final WEACallbackListener callBackListener) {
        Log.d(TAG, "removeCalendarEvent: title:" + title);
        if (TextUtils.isEmpty(title))
            return;

        getInstance().readCalendarEvent(context, title, 0, new WEACallbackListener() {
                    @Override
                    public void onError(VolleyError error) {
                        Log.e(TAG, "onError: \u7cfb\u7edf\u5f02\u5e38\uff0c\u67e5\u8be2\u65e5\u5386\u4e8b\u4ef6\u51fa\u9519");
                        if (callBackListener != null) {
                            callBackListener.onError(error);
                        }//end if
                    }

                    @Override
                    public void onFinish(Object response) {
                        if (response instanceof WEACalendarEvent) {
                            //有查询到数据
                            WEACalendarEvent calendarEvent = (WEACalendarEvent) response;
                            long eventId = calendarEvent.getEventId();

                            removeCalendarEvent(context, eventId, new WEACallbackListener() {
                                @Override
                                public void onError(VolleyError error) {
                                    Log.d(TAG, "removeCalendarEvent onError: ");
                                    if (callBackListener != null) {
                                        callBackListener.onError(error);
                                    }//end if
                                }

                                @Override
                                public void onFinish(Object response) {
                                    Log.d(TAG, "removeCalendarEvent onFinish: ");
                                    if (callBackListener != null) {
                                        callBackListener.onFinish("ok");
                                    }//end if
                                }
                            });

                        }//end if
                        else {
                            if (callBackListener != null) {
                                callBackListener.onFinish("ok");
                            }//end if
                        }//end else
                    }
                }
        );
    }//removeCalendarEvent


    /**
     * Deletes the Events row with this id and reports onFinish("ok") whatever the deleted row
     * count, so deleting zero rows also looks like success. A null context or a non-positive id
     * returns without calling the listener.
     */
    public void removeCalendarEvent(final Context context, long eventId, final WEACallbackListener callBackListener) {
        Log.d(TAG, "removeCalendarEvent: eventId:" + eventId);
        if (context == null)
            return;
        if (eventId <= 0)
            return;


        ContentResolver cr = context.getContentResolver();

        String selection = CalendarContract.Events._ID + " = ?";
        String[] selectionArgs = {"" + eventId};


        AsyncQueryHandler updateHandler = new AsyncQueryHandler(cr) {

            @Override
            protected void onDeleteComplete(int token, Object cookie, int result) {
                super.onDeleteComplete(token, cookie, result);

                Log.d(TAG, "removeCalendarEvent: token:" + token + " result:" + result);
                if (callBackListener != null) {
                    callBackListener.onFinish("ok");
                }//end if

            }
        };

        updateHandler.startDelete(3, null, CalendarContract.Events.CONTENT_URI, selection, selectionArgs);
    }//removeCalendarEvent


    /**
     * Reads an event's reminder in the same way as readCalendarEvent: onError for no cursor,
     * onFinish("ok") when there is no reminder, otherwise a WEACalendarReminderBO built from the
     * first row sorted by method. A non-positive id returns without calling the listener.
     */
    public void readCalendarReminder(final Context context, final long eventId, final WEACallbackListener callBackListener) {
        Log.d(TAG, "readCalendarReminder: eventId:" + eventId);
        if (eventId <= 0)
            return;


        ContentResolver cr = context.getContentResolver();
        AsyncQueryHandler queryHandler = new AsyncQueryHandler(cr){
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

                Log.d(TAG, "onQueryComplete: token:" + token + " cursor:" + cursor);
                //查询日历提醒错误
                if (cursor == null) {
                    VolleyError volleyError = new VolleyError("\u65e5\u5386\u64cd\u4f5c\u5f02\u5e38");

                    if (callBackListener != null) {
                        callBackListener.onError(volleyError);
                    }//end if
                    return;
                }//end if

                //查询结果为空
                if (cursor.getCount() < 1) {
                    cursor.close();
                    if (callBackListener != null) {
                        callBackListener.onFinish("ok");
                    }//end if
                    return;
                }//end if


                int idIndex = cursor.getColumnIndex(CalendarContract.Reminders.EVENT_ID);
                int minutesIndex = cursor.getColumnIndex(CalendarContract.Reminders.MINUTES);
                int methodIndex = cursor.getColumnIndex(CalendarContract.Reminders.METHOD);

                // Only the first reminder row is reported; an event with several reminders shows
                // just the one with the lowest method.
                if (cursor.moveToNext()) {
                    long id = cursor.getInt(idIndex);
                    int minutes = cursor.getInt(minutesIndex);
                    int method = cursor.getInt(methodIndex);
                    Log.d(TAG, "onQueryComplete: event id:" + id + " minutes:" + minutes + " method:" + method);
                    WEACalendarReminderBO calendarReminderBO = new WEACalendarReminderBO(id, minutes, method);

                    if (callBackListener != null) {
                        callBackListener.onFinish(calendarReminderBO);
                    }//end if
                }//end if
                cursor.close();
            }
        };

        String[] argStrings = {
                CalendarContract.Reminders.EVENT_ID,
                CalendarContract.Reminders.MINUTES,
                CalendarContract.Reminders.METHOD
        };

        String selection = CalendarContract.Reminders.EVENT_ID + " = ?" ;
        String[] selectionArgs = new String[1];

        selectionArgs[0] = String.valueOf(eventId);

        queryHandler.startQuery(4, null, CalendarContract.Reminders.CONTENT_URI,
                argStrings, selection, selectionArgs, CalendarContract.Reminders.METHOD);
    }//readCalendarReminder


    /**
     * Inserts one alert reminder row for the event and ignores the method held in the BO. A null
     * context or BO, or a non-positive event id, returns silently. The listener gets
     * onFinish("ok") when the provider returns a row URI and onError otherwise.
     */
    public void addCalendarReminder(Context context, WEACalendarReminderBO reminderBO, final WEACallbackListener callBackListener) {
        Log.d(TAG, "addCalendarReminder: ");
        if (context == null)
            return;
        if (reminderBO == null)
            return;
        if (reminderBO.getEventId() <= 0)
            return;


        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();

        values.put(CalendarContract.Reminders.EVENT_ID, reminderBO.getEventId());
        values.put(CalendarContract.Reminders.MINUTES, reminderBO.getMinutes());
        values.put(CalendarContract.Reminders.METHOD, 1); //ALERT



        AsyncQueryHandler updateHandler = new AsyncQueryHandler(cr) {

            @Override
            protected void onInsertComplete(int token, Object cookie, Uri uri) {
                super.onInsertComplete(token, cookie, uri);

                Log.d(TAG, "onInsertComplete: token:" + token + " uri:" + uri);

                if (callBackListener != null) {
                    //插入成功
                    if (uri != null) {
                        callBackListener.onFinish("ok");
                    }//end if
                    else {
                        callBackListener.onError(new VolleyError("0"));
                    }//end else
                }//end if
            }
        };

        updateHandler.startInsert(5, null, CalendarContract.Reminders.CONTENT_URI, values);
    }//addCalendarReminder



    /**
     * Brings the event's reminder in line with reminderBO.getMinutes(), where a negative value
     * means no reminder. If a reminder is found with different minutes, it is deleted for a
     * negative value and updated otherwise; if none is found, one is inserted for zero or more.
     * For example, stored 15 with new -1 deletes, stored 15 with new 30 updates, and nothing
     * stored with new 10 inserts.
     */
    public void checkAndUpdateCalendarReminder(Context context, final WEACalendarReminderBO reminderBO, final WEACallbackListener callBackListener) {
        Log.d(TAG, "checkAndUpdateCalendarReminder: ");
        if (context == null)
            return;
        if (reminderBO == null)
            return;


        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();

        // Copied into a final local so the anonymous listener below can capture it.
        final Context fContext = context;

        getInstance().readCalendarReminder(context, reminderBO.getEventId(), new WEACallbackListener() {
                    @Override
                    public void onError(VolleyError error) {
                        Log.e(TAG, "onError:  \u7cfb\u7edf\u5f02\u5e38\uff0c\u67e5\u8be2\u65e5\u5386\u63d0\u9192\u8bb0\u5f55\u5931\u8d25");
                    }

                    @Override
                    public void onFinish(Object response) {
                        if (response instanceof WEACalendarReminderBO) {
                            WEACalendarReminderBO oldItem = (WEACalendarReminderBO) response;
                            long eventId =  oldItem.getEventId();
                            int oldMins =  oldItem.getMinutes();
                            int method =  oldItem.getMethod();

                            Log.d(TAG, "onFinish: checkAndUpdateCalendarReminder, eventId:" + eventId
                                       + " oldMins:" + oldMins);


                            // Equal minutes need no write. In that case, and when nothing is
                            // stored and the new value is negative, callBackListener is never
                            // called; a failed reminder read is only logged.
                            if (oldMins != reminderBO.getMinutes()) {
                                if (reminderBO.getMinutes() < 0)
                                    removeCalendarReminder(fContext, eventId, callBackListener);
                                else {
                                    updateCalendarReminder(fContext, reminderBO, callBackListener);
                                }//end else
                            }
                        }//end if
                        //查询的响应是ok，说明库里没有该记录，就插入
                        else if (response.equals("ok")) {
                            Log.d(TAG, "onFinish: checkAndUpdateCalendarReminder, not found result, add new one.");

                            if (reminderBO.getMinutes() >= 0) {
                                addCalendarReminder(fContext, reminderBO, callBackListener);
                            }//end if
                        }//end else
                    }
                }
        );
    }//checkAndUpdateCalendarReminder



    /**
     * Writes only MINUTES, to every reminder row of the event selected by EVENT_ID, so several
     * reminders all get the same value. The result is the count of changed rows, and zero is
     * reported through onError.
     */
    public void updateCalendarReminder(Context context, WEACalendarReminderBO reminderBO, final WEACallbackListener callBackListener) {
        Log.d(TAG, "updateCalendarReminder: ");
        if (context == null)
            return;
        if (reminderBO == null)
            return;


        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();

        values.put(CalendarContract.Reminders.MINUTES, reminderBO.getMinutes());

        long eventId = reminderBO.getEventId();
        String selection = CalendarContract.Reminders.EVENT_ID + " = ?";
        String[] selectionArgs = {"" + eventId};


        AsyncQueryHandler updateHandler = new AsyncQueryHandler(cr) {

            @Override
            protected void onUpdateComplete(int token, Object cookie, int result) {
                super.onUpdateComplete(token, cookie, result);

                Log.d(TAG, "onUpdateComplete: token:" + token + " result:" + result);

                if (callBackListener != null) {
                    //更新成功
                    if (result > 0) {
                        callBackListener.onFinish("ok");
                    }//end if
                    else {
                        callBackListener.onError(new VolleyError("failed to update"));
                    }//end else
                }//end if
            } //onUpdateComplete
        };

        updateHandler.startUpdate(6, null, CalendarContract.Reminders.CONTENT_URI, values, selection, selectionArgs);
    }//updateCalendarReminder


    /**
     * Deletes every reminder row of the event. The listener gets onFinish("ok") when at least one
     * row was removed and onError when none was; a null context or a non-positive id returns
     * without calling it.
     */
    public void removeCalendarReminder(Context context,  long eventId, final WEACallbackListener callBackListener) {
        Log.d(TAG, "removeCalendarReminder: eventId:" + eventId);
        if (context == null)
            return;
        if (eventId <= 0)
            return;

        ContentResolver cr = context.getContentResolver();

        String selection = CalendarContract.Reminders.EVENT_ID + " = ?";
        String[] selectionArgs = {"" + eventId};


        AsyncQueryHandler updateHandler = new AsyncQueryHandler(cr) {

            @Override
            protected void onDeleteComplete(int token, Object cookie, int result) {
                super.onDeleteComplete(token, cookie, result);

                Log.d(TAG, "removeCalendarReminder: token:" + token + " result:" + result);
                if (callBackListener != null) {
                    //删除成功
                    if (result > 0) {
                        callBackListener.onFinish("ok");
                    }//end if
                    else {
                        callBackListener.onError(new VolleyError("failed to delete"));
                    }//end else
                }//end if
            } //onDeleteComplete
        };

        updateHandler.startDelete(7, null, CalendarContract.Reminders.CONTENT_URI, selection, selectionArgs);
    }//removeCalendarReminder




}//end class
