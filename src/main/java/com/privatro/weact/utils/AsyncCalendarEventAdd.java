/*
 * Adds one calendar event on a background thread through the calendar helper. It then reports the
 * outcome to a caller-supplied Handler from onPostExecute: a negative event id marks failure, and
 * otherwise the new id is sent in a success message.
 */
package com.privatro.weact.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.common.base.RetCode;
import com.privatro.weact.framework.bo.WEACalendarEvent;
import com.privatro.weact.framework.utils.WEACalendarHelper;

/**
 * 添加日历事件的异步线程
 * 
 * 
 */
public class AsyncCalendarEventAdd extends
		AsyncTask<WEACalendarEvent, Integer, RetCode> {

	private final static String TAG = AsyncImageSave.class.getSimpleName();

	private Context mContext = null;
	private Handler handler = null;

	private RetCode retCode = new ResultRetCode();
	/**
	 * Written by doInBackground and read by onPostExecute to fill the success message.
	 */
	private long mEventId;

	// 构造函数
	public AsyncCalendarEventAdd(Context context, Handler baseHandler) {
		handler = baseHandler;
		mContext = context;
	}

	// 后台执行部分
	@Override
	protected RetCode doInBackground(WEACalendarEvent... params) {
		// A missing or empty argument list is reported as code 1001 without touching the calendar.
		if (params == null || params.length == 0) {
			retCode.setRetCode(1001);
			retCode.setRetDesc("Invalid parameters");
			return retCode;
		}

		// Only the first event is added; any further arguments are ignored.
		WEACalendarEvent event = params[0];

		// 添加日历事情
		mEventId = WEACalendarHelper.getInstance().addEventToCalendar(
				mContext, event);

		// On a non-negative id the result keeps whatever code the new ResultRetCode started with,
		// and onPostExecute treats only 0 as success.
		if (mEventId < 0) {
			retCode.setRetCode(1002);
			retCode.setRetDesc("添加日历事件失败");
		}

		// 返回处理结果
		return retCode;
	}

	// 设置执行结果,在原始线程中运行
	@Override
	protected void onPostExecute(RetCode retCode) {
		super.onPostExecute(retCode);
		// 若添加成功，则把事件ID通知给调用者
		if (retCode.getRetCode() == 0) {
			if (handler != null) {
				final int MSG_HANDLE_ADD_CALENDAR_EVENT_SUCCESS = 0x1000;
				// Message fields: what 0x1000, arg1 0, arg2 1, and obj the event id boxed as a
				// Long.
				Message msg = handler.obtainMessage(
						MSG_HANDLE_ADD_CALENDAR_EVENT_SUCCESS, 0, 1, mEventId);
				handler.sendMessage(msg);
			}
		} else {
			// A null handler silently drops the result in both branches.
			if (handler != null) {
				final int MSG_HANDLE_ADD_CALENDAR_EVENT_FAIL = 0x1001;
				Message msg = handler.obtainMessage(
						MSG_HANDLE_ADD_CALENDAR_EVENT_FAIL, 1, 0,
						retCode.getRetDesc());
				handler.sendMessage(msg);
			}
		}
	}
}
