package com.privatro.weact.user.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.privatro.weact.R;
import com.privatro.weact.common.base.BaseActionBarActivity;

/**
 * Settings row "new-message reminders". The app keeps no preference of its own for them: push and
 * chat messages arrive as system notifications, so the row opens this app's page in the system
 * settings, where its notifications are switched.
 */
public class NewMsgReminderSettingActivity extends BaseActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_msg_reminder_setting);

        getSupportActionBar().setTitle(R.string.new_msg_reminder_setting_title);
        findViewById(R.id.sys_notify_setting_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
    }
}
