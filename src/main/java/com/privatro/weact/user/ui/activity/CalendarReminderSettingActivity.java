/*
 * Lets the user switch calendar reminders on or off with a checkbox bound to the stored boolean
 * "CALENDAR_IN_SETTING". initData reads the value into the checkbox, and each later toggle writes
 * the new state straight back.
 */
package com.privatro.weact.user.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.base.BaseActionBarActivity;

public class CalendarReminderSettingActivity extends BaseActionBarActivity {
    private static final String TAG = CalendarReminderSettingActivity.class.getSimpleName();
    private CheckBox mReminderCheckBox;
    private boolean mIsSetting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_reminder_setting);

        initView();
        // initData runs before initListener so setting the stored value on the checkbox does not
        // fire the listener and write it back.
        initData();
        initListener();

    }

    protected void initView() {
        mReminderCheckBox = (CheckBox) findViewById(R.id.calendar_check);

    }


    protected void initData() {
        getSupportActionBar().setTitle(R.string.calendar_reminder_setting_title);
        mIsSetting = WEAContext.getInstance().readBoolean("CALENDAR_IN_SETTING");
        mReminderCheckBox.setChecked(mIsSetting);
    }

    protected void initListener() {
        mReminderCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.d(TAG, "onCheckedChanged: ischecked:" + isChecked);
                // Each toggle is written at once, so there is no separate save step and leaving
                // the screen keeps the last state.
                if(isChecked){
                    WEAContext.getInstance().write("CALENDAR_IN_SETTING",true);
                }else{
                    WEAContext.getInstance().write("CALENDAR_IN_SETTING",false);
                }
            }
        });
    }
}
