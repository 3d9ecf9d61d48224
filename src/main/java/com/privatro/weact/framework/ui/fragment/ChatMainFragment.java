/*
 * Chat tab of MainActivity that fills a ListView with the titles of the user's private and group
 * conversations from the Rong IM client. onCreateView builds the list with an empty ArrayAdapter,
 * and onStart reloads the conversations on every start. The result arrives in a callback and is
 * applied through mHandler. mConversations and the adapter are filled together in the same order,
 * so list row n is conversation n when a tap opens it.
 */
package com.privatro.weact.framework.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.privatro.weact.MainActivity;
import com.privatro.weact.R;
import com.privatro.weact.common.view.MainTopActionBar;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 聊天tab: 通过融云IM列出当前用户的会话, 点击会话进入单聊或群聊.
 */
public class ChatMainFragment extends LazyFragment {
    private final static String TAG = ChatMainFragment.class.getSimpleName();

    private MainActivity thisActivity;
    private ListView mConversationLV;
    private final List<Conversation> mConversations = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the fragment to be hosted by MainActivity. The top bar is set up for
        // the chat tab only when the activity has one.
        thisActivity = (MainActivity) getActivity();
        MainTopActionBar topActionBar = thisActivity.getTopActionBar();
        if (topActionBar != null) {
            topActionBar.setText(thisActivity, R.string.chat_title);
            topActionBar.hidePubArea(false);
            topActionBar.showHideAddBtn(true);
            topActionBar.showHideSearchBtn(false);
            topActionBar.showHideKfBtn(true);
            topActionBar.configPureAddImg(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach the view to, so no view is built and
        // mIsPrepared is not set here.
        if (container == null) {
            return null;
        }
        mFrgmtView = inflater.inflate(R.layout.fragment_chat_main, container, false);
        mConversationLV = (ListView) mFrgmtView.findViewById(R.id.chat_conversation_lv);
        // The empty view shows while the adapter has no rows.
        mConversationLV.setEmptyView(mFrgmtView.findViewById(R.id.empty_view));
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        mConversationLV.setAdapter(mAdapter);
        mConversationLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes mConversations by list position, which relies on it being filled in step
                // with the adapter.
                openConversation(mConversations.get(position));
            }
        });
        initData();
        // Set only after the views exist and initData has run.
        mIsPrepared = true;
        return mFrgmtView;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadConversations();
    }

    private void loadConversations() {
        // Returns quietly when either IM instance is missing; the list keeps its previous content.
        if (RongIM.getInstance() == null || RongIMClient.getInstance() == null) {
            return;
        }
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(final List<Conversation> conversations) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both lists are cleared and refilled together in one Runnable, so index n
                        // of each refers to the same conversation. A null result leaves both
                        // empty.
                        mConversations.clear();
                        mAdapter.clear();
                        if (conversations != null) {
                            for (Conversation conversation : conversations) {
                                mConversations.add(conversation);
                                mAdapter.add(conversation.getConversationTitle());
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Errors are only logged; the list keeps what it showed before.
                Log.e(TAG, "onError: " + errorCode.getMessage());
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
    }

    private void openConversation(Conversation conversation) {
        // Group conversations open the group chat. Every other type, which here means private
        // ones, opens a private chat, both titled with the conversation title.
        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            RongIM.getInstance().startGroupChat(getActivity(), conversation.getTargetId(), conversation.getConversationTitle());
        } else {
            RongIM.getInstance().startPrivateChat(getActivity(), conversation.getTargetId(), conversation.getConversationTitle());
        }
    }

    @Override
    protected long getObjectIdFromDataList(long position) {
        // The list position is returned unchanged as the id.
        return position;
    }
}
