/*
 * Shows a list of schedule rows (date, time, content) as swipeable RecyclerView items and writes
 * user edits back into those row objects. onCreateViewHolder wraps a background menu view and a
 * foreground content view in a RecyclerViewDragHolder, and onBindViewHolder fills the views and
 * wires delete, add, text and touch handlers. Date and time taps go through
 * disablePagerSwipeTouchListener to dateTimeOnClickHandle, which opens pickDate or pickTime. Their
 * confirm buttons and the content TextWatcher all end in updateItemDetailValue, keyed by a content
 * type code (0 date, 1 time, 2 content). Touching these fields turns the host activity's view
 * pager paging off, and releasing or confirming turns it back on.
 */
package com.privatro.weact.functions.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.privatro.weact.R;
import com.privatro.weact.common.base.recycler.BaseRecyclerAdapter;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.functions.bo.ActScheduleDataModel;
import com.privatro.weact.functions.ui.activity.ActNewActivity;
import com.privatro.weact.othershelper.RecyclerViewDragHolder;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewActScheduleRecyclerAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, ActScheduleDataModel>{

    private static final String TAG = NewActScheduleRecyclerAdapter.class.getSimpleName();

    /**
     * Typed as ActNewActivity rather than Context because the adapter calls getmViewPager and
     * findScheduleFragment on it.
     */
    private ActNewActivity mContext = null;
    /**
     * Shared by pickDate and pickTime; each resets it before reading, so no value carries over
     * from one dialog to the next.
     */
    private Calendar calendar = null;

    /**
     * Direction codes passed from the fling listener to doResult.
     */
    final int RIGHT = 0;
    final int LEFT = 1;

    public NewActScheduleRecyclerAdapter(ActNewActivity context, List<ActScheduleDataModel> mDataList) {
        setDataList(mDataList);
        mContext = context;

        calendar = Calendar.getInstance();

        // onGestureListener is declared further down, but field initializers run before this
        // constructor body, so it is already non-null here.
        mGestureDetector = new GestureDetector(mContext, onGestureListener);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerViewHolder holder = null;
        Log.d(TAG, "onCreateViewHolder: viewType:"+viewType);

        // getItemViewType returns 1 for every position, so this branch always runs; any other type
        // would return a null holder.
        if(viewType == 1) {
            final View mybg = LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_bg_menu, parent, false);
            mybg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_act_schedule_list_item, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Each holder gets its own text watcher so it can be pointed at a new row on every
            // bind; onBindViewHolder unwraps the returned holder again with
            // RecyclerViewDragHolder.getHolder.
            holder = new ActViewHolder(mContext, mybg, view, 2, new MyCustomEditTextInputListener()).getDragViewHolder();
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, final int position, final ActScheduleDataModel data) {
        Log.d(TAG, "onBindViewHolder: pos:"+position+" date:"+data.getScDate()+" time:"+data.getScTime()+" cont:"+data.getScContent());
        final ActViewHolder viewHolder = (ActViewHolder) RecyclerViewDragHolder.getHolder(holder);
        String dateTimeStr = data.getScTime();

        // Shows the stored time as hours and minutes only, e.g. "09:30:00" becomes "09:30"; a
        // value without a colon is shown unchanged.
        if(!TextUtils.isEmpty(dateTimeStr)){
            String[] times = TextUtils.split(dateTimeStr, ":");
            if(times != null && times.length >= 2){
                dateTimeStr = String.format("%s:%s", times[0], times[1]);
            }
        }

        viewHolder.dateTV.setText(data.getScDate());
        viewHolder.timeTV.setText(dateTimeStr);

        // Must run before contentET.setText below, because setText fires onTextChanged; otherwise
        // the watcher would still point at the previously bound row and overwrite its content with
        // this row's text.
        if(viewHolder.myCustomETInputListener != null){
            viewHolder.myCustomETInputListener.updatePosition(position, data);
        }

        viewHolder.contentET.setText(data.getScContent());

        // The position is kept as a string tag; the touch listener compares these tags and
        // dateTimeOnClickHandle parses them back to a row index.
        viewHolder.dateTV.setTag(""+position);
        viewHolder.timeTV.setTag(""+position);

        viewHolder.dateTV.setOnTouchListener(disablePagerSwipeTouchListener);
        viewHolder.timeTV.setOnTouchListener(disablePagerSwipeTouchListener);

        viewHolder.deleteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: delete button is clicked");
                // Closes the swipe menu before the confirmation dialog so the row is not left
                // open.
                viewHolder.close();
                FrameworkUtil.showMessageOKCancel(NewActScheduleRecyclerAdapter.this.mContext, "确定要删除吗?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            mContext.getmViewPager().setPagingEnabled(true);

                            // Uses the position captured at bind time; the range notify below
                            // rebinds the rows after it, so their captured positions and tags
                            // shift down, e.g. deleting index 1 of 4 rebinds the old rows 2 and 3
                            // as 1 and 2.
                            ActScheduleDataModel model = getDataList().get(position);
                            getDataList().remove(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, getItemCount());
                        }
                    }
                });
            }
        });

        viewHolder.contentET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.new_act_schedule_content_et) {
                    // While a finger is on the content field, the parent may not intercept, so the
                    // EditText can scroll its own text; this is released on ACTION_UP. Returning
                    // false lets the EditText still handle the event itself.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        // Recycled views may come back with the button hidden, so visibility is restored on every
        // bind.
        if(viewHolder.addTV.getVisibility() != View.VISIBLE){
            viewHolder.addTV.setVisibility(View.VISIBLE);
        }

        viewHolder.addTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewHolder.close();
                mContext.getmViewPager().setPagingEnabled(true);
                // Inserts the new row directly after this one.
                insertNewRow(position);
            }
        });

        viewHolder.contentET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    // Hides the fragment's add button when the content field gains focus; nothing
                    // in this adapter shows it again.
                    mContext.findScheduleFragment().showHideAddButton(false);
                }
            }
        });
    }

    /**
     * One pair of fields is shared by the date and time views of all rows, recording the tag of
     * the last ACTION_DOWN and whether a click is still pending.
     */
    private String tagOfLastViewClicked;
    private boolean motionDownClicked;
    // Disables pager swiping while touching date/time views and treats a down/up pair on the same view as a click
    public View.OnTouchListener disablePagerSwipeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // A drag over a date or time view disables pager paging, so a horizontal move does not
            // switch pages.
            if(event.getAction()==MotionEvent.ACTION_MOVE) {
                mContext.getmViewPager().setPagingEnabled(false);
            }

            if(event.getAction() == MotionEvent.ACTION_DOWN){
                tagOfLastViewClicked = view.getTag().toString();
                motionDownClicked = true;
            }

            if(event.getAction() == MotionEvent.ACTION_UP){
                mContext.getmViewPager().setPagingEnabled(true);
                Log.d(TAG, "onTouch Click: viewId:"+view.getId());
                // A click fires only when ACTION_UP lands on a view with the same position tag as
                // the last ACTION_DOWN while one is pending. Clearing the flag makes one press
                // give at most one click. The date and time views of a row share a tag, so the id
                // check in dateTimeOnClickHandle decides which picker opens.
                if(tagOfLastViewClicked.equals(view.getTag().toString()) && motionDownClicked) {
                    dateTimeOnClickHandle(view);
                    motionDownClicked = false;
                }
            }
            // Consumes every event, so these views get no normal click handling; clicks come only
            // from the logic above.
            return true;
        }
    };

    public void dateTimeOnClickHandle(View view){
        Log.d(TAG, "dateTimeOnClickHandle: viewId:"+view.getId());

        // The view id picks the picker, and the position tag set in onBindViewHolder gives the row
        // index.
        if (view.getId() == R.id.new_act_schedule_date_tv) {
            int position = Integer.valueOf(view.getTag().toString());
            Log.d(TAG, "date pos:"+position);
            pickDate(position);
        }else if (view.getId() == R.id.new_act_schedule_time_tv) {
            int position = Integer.valueOf(view.getTag().toString());
            Log.d(TAG, "time pos:"+position);
            pickTime(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single type 1 that onCreateViewHolder handles.
        return 1;
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        return count;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes when rows are inserted or removed before it.
        return position;
    }

    /**
     * Holds the item's views; initContentView looks them up in the foreground content view.
     */
    public static class ActViewHolder extends RecyclerViewDragHolder{
        LinearLayout contentLlyt;
        TextView dateTV;
        TextView timeTV;
        EditText contentET;
        TextView deleteTV;
        TextView addTV;

        MyCustomEditTextInputListener myCustomETInputListener;

        public ActViewHolder(Context context, View bgView, View convertView, int mTrackingEdges, MyCustomEditTextInputListener etListener) {
            super(context, bgView, convertView, mTrackingEdges);
            myCustomETInputListener = etListener;
            Log.d(TAG, "initContentView: et listener is null:"+(myCustomETInputListener==null));
            // The watcher is attached once per holder, not on every bind, so rebinding never
            // stacks watchers; it is skipped if contentET has not been looked up yet.
            if(contentET != null) {
                contentET.addTextChangedListener(myCustomETInputListener);
            }
        }

        @Override
        public void initContentView(View convertView) {
            contentLlyt = (LinearLayout)convertView.findViewById(R.id.new_act_schedule_content_llyt);
            dateTV = (TextView) convertView.findViewById(R.id.new_act_schedule_date_tv);
            timeTV = (TextView) convertView.findViewById(R.id.new_act_schedule_time_tv);
            contentET = (EditText) convertView.findViewById(R.id.new_act_schedule_content_et);
            deleteTV = (TextView) convertView.findViewById(R.id.delete_item);
            // The layout's closeMenu view is reused as the add button and relabelled.
            addTV = (TextView) convertView.findViewById(R.id.closeMenu);
            addTV.setText("添加");
            addTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes each edit straight into the bound row's content without a refresh; notifying a change
     * would rebind the row and call setText on the field being typed into.
     */
    private class MyCustomEditTextInputListener implements TextWatcher {
        private int position;
        /**
         * Stored on each bind, but only position is used to find the row to update.
         */
        private ActScheduleDataModel itemTag;
        private boolean onChanged = true;

        public void updatePosition(int position, ActScheduleDataModel itemTag) {
            this.position = position;
            this.itemTag = itemTag;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Log.d(TAG, "onTextChanged: pos:"+position+" onchanged:"+onChanged);
            String inputValue = charSequence.toString();
            updateItemDetailValue(position, 2, inputValue, false);
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    }

    private GestureDetector mGestureDetector;
    /**
     * The sign of the horizontal distance between the two events picks the direction, and zero
     * distance gives no action; the fling is always reported as handled.
     */
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float x = e2.getX() - e1.getX();
            float y = e2.getY() - e1.getY();
            if (x > 0) {
                doResult(RIGHT);
            } else if (x < 0) {
                doResult(LEFT);
            }

            return true;
        }
    };

    /**
     * Shows a toast and prints the direction; other codes do nothing.
     */
    public void doResult(int action) {
        switch (action) {
            case RIGHT:
                MsgUtil.showToast(mContext, "go right");
                System.out.println("go right");
                break;
            case LEFT:
                System.out.println("go left");
                MsgUtil.showToast(mContext, "go left");
                break;
            default:
                break;
        }
    }

    /**
     * contentType selects the field: 0 date, 1 time, 2 content. An out-of-range position is only
     * logged. An unknown type changes nothing but still refreshes if asked.
     */
    public void updateItemDetailValue(int position, int contentType, String newV, boolean needRefresh){
        if(position >=0 && position < getDataList().size()) {
            Log.d(TAG, "updateItemDetailValue: pos:"+position+" newV:"+newV);
            ActScheduleDataModel row = getItem(position);
            if (contentType == 0) {
                row.setScDate(newV);
            } else if (contentType == 1) {
                row.setScTime(newV);
            } else if(contentType == 2){
                row.setScContent(newV);
            }

            if (needRefresh) {
                notifyItemChanged(position);
            }
        }else {
            Log.d(TAG, "updateItemDetailValue: invalid position "+position);
        }
    }

    /**
     * Inserts at pos+1, or at the end when pos is negative, copying date and time from the row
     * just before the new slot. E.g. pos 2 puts the row at index 3 and copies index 2; pos -1 on a
     * 4-row list puts it at index 4 and copies index 3.
     */
    public void insertNewRow(int pos) {
        Log.d(TAG, "insertNewRow: pos:"+pos);
        ActScheduleDataModel model = new ActScheduleDataModel();
        List<ActScheduleDataModel> rows = getDataList();
        if(rows != null){
            int newPos = rows.size();
            boolean appendToEnd = false;
            if(pos < 0){
                appendToEnd = true;
            }
            newPos = pos+1;
            if(appendToEnd){
                newPos = rows.size();
            }
            if (rows != null && rows.size() > 0) {
                ActScheduleDataModel lastItem = getDataList().get(newPos - 1);
                model.setScDate(lastItem.getScDate());
                model.setScTime(lastItem.getScTime());
            }else {
                // On an empty list the row goes to index 0 with the current date and time; if
                // formatting throws, they stay unset.
                newPos = 0;
                Date now = new Date();
                try {
                    String dateStr = DateUtil.dateToString(now, "yyyy-MM-dd");
                    String timeStr = DateUtil.dateToString(now, "HH:mm");
                    model.setScDate(dateStr);
                    model.setScTime(timeStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (PropertyErrorException e) {
                    e.printStackTrace();
                }
            }
            getDataList().add(newPos, model);
            notifyItemInserted(newPos);
            // Rebinds every row from the insert point on, so their captured positions and tags
            // move up by one.
            notifyItemRangeChanged(newPos,getDataList().size());
        }
    }

    /**
     * Starts the picker on the row's stored yyyy-MM-dd date, or on today when it is missing or
     * cannot be parsed; an out-of-range position opens no dialog.
     */
    public void pickDate(final int position) {
        if(position >=0 && position < getDataList().size()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            final LinearLayout view;

            view = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cmn_date_dialog, null);

            final DatePicker datePicker;
            datePicker = (DatePicker) view.findViewById(R.id.date_picker);
            datePicker.setCalendarViewShown(false);
            boolean inputDateFlag = false;
            ActScheduleDataModel model = getItem(position);
            String dateStr = model.getScDate();
            Date inputDate = null;
            if (dateStr != null) {
                try {
                    inputDate = DateUtil.stringToDate(dateStr, "yyyy-MM-dd");
                } catch (PropertyErrorException e) {
                    MsgUtil.showToast(mContext, "日期格式有误");
                    e.printStackTrace();
                    Log.e(TAG, "pickDate: "+e.getMessage() );
                } catch (ParseException e) {
                    e.printStackTrace();
                    MsgUtil.showToast(mContext, "日期格式有误");
                    Log.e(TAG, "pickDate: "+e.getMessage() );
                } finally {
                    // In finally so the calendar is set from the parsed date only when parsing
                    // succeeded, whichever branch ran.
                    if (inputDate != null) {
                        calendar.setTime(inputDate);
                        inputDateFlag = true;
                    }
                }
            }
            if (!inputDateFlag)
                calendar.setTimeInMillis(System.currentTimeMillis());
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

            builder.setView(view);
            builder.setTitle("设置日期信息");
            builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StringBuffer sb = new StringBuffer();
                    // DatePicker months are zero-based, so one is added and both parts are
                    // zero-padded, e.g. month 2 and day 5 give "-03-05".
                    sb.append(String.format(Locale.CHINA, "%d-%02d-%02d",
                            datePicker.getYear(),
                            datePicker.getMonth() + 1,
                            datePicker.getDayOfMonth()));
                    Log.d(TAG, "onClick: date picked:"+sb.toString());
                    updateItemDetailValue(position, 0, sb.toString(), true);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("取  消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.create().show();
        }
    }

    /**
     * Always starts at the current time rather than the row's stored time and does not check
     * position itself; updateItemDetailValue ignores invalid positions on confirm.
     */
    public void pickTime(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final LinearLayout view;
        view = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cmn_time_dialog, null);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        calendar.setTimeInMillis(System.currentTimeMillis());
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        builder.setView(view);
        builder.setTitle("设置时间信息");
        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int mHour = timePicker.getCurrentHour();
                int mMinute = timePicker.getCurrentMinute();
                // Pads single digits to two, e.g. hour 9 and minute 5 give "09:05".
                String timePicked = (mHour < 10 ? "0" + mHour : mHour) + ":" + (mMinute < 10 ? "0" + mMinute : mMinute);
                updateItemDetailValue(position, 1, timePicked, true);
                dialog.cancel();
            }
        });
        builder.setNegativeButton("取  消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }
}
