/*
 * Customer-service screen with a title bar and a send-message button that opens a RongIM private
 * chat with a fixed service account. The chat opens only when a chat token is stored and a RongIM
 * instance is available.
 */
package com.privatro.weact.functions.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.im.RCloudUtil;
import com.privatro.weact.common.view.TopMiddleActionBar;
import com.privatro.weact.utils.MsgUtil;

import io.rong.imkit.RongIM;

/**
 * 客户服务界面
 */
public class ContactKfActivity extends AppCompatActivity {

    private final static String TAG = ContactKfActivity.class.getSimpleName();

    private TopMiddleActionBar mTopActionBar;

    private long gCurrUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_kf);
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        initActionBar();
        initView();
        initListener();

    }

    private void initActionBar() {
        mTopActionBar = (TopMiddleActionBar) findViewById(R.id.top_actionbar);
        mTopActionBar.setTitle(getString(R.string.title_activity_contact_kf));
        mTopActionBar.getBtn_right().setVisibility(View.GONE);
    }

    private void initView() {

    }


    private void initListener() {

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the home button, which closes the screen, and the send button, which opens the chat.
     */
    public void doClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.top_home_btn:
                finish();
                break;
            case R.id.contact_kf_send_msg_btn:
                openKfChatView();
                break;
        }
    }

    private void openKfChatView() {
        String token = WEAContext.getInstance().readString("userRCToken");
        // Needs the token stored under "userRCToken" and a RongIM instance; if either is missing,
        // a retry message is shown and nothing is opened.
        if (TextUtils.isEmpty(token) || RongIM.getInstance() == null) {
            MsgUtil.showToast(ContactKfActivity.this, "聊天服务有异常，请稍候再试!");
            return;
        }

        String nickName = "微走动客服";
        // The chat peer id is built by RCloudUtil from a fixed numeric user id; the nickname is
        // shown as the chat title.
        String rcUserId = RCloudUtil.makeRCUserIdWithUserId(100100L);

        RongIM.getInstance().getCurrentConnectionStatus();

        RongIM.getInstance().startPrivateChat(ContactKfActivity.this, rcUserId, nickName);
    }

}
