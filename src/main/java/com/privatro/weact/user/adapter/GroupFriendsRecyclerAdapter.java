/*
 * Drives a checkable RecyclerView of section headers, friend groups and single friends, used to
 * choose who is invited. The constructor parses a "groupIds;userIds" string into two id sets.
 * setRows marks matching rows selected, and the checkbox handlers keep row flags and both sets in
 * step. Every change to the user set is pushed to the listener as a count title.
 * getInvitedGroupUserIdList writes the sets back in the same "groups;users" form, and rows must be
 * supplied through setRows before the list asks for its item count.
 */
package com.privatro.weact.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActUserGroupBean;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.database.WEAUserGroupBeanDaoHelper;
import com.privatro.weact.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupFriendsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = GroupFriendsRecyclerAdapter.class.getSimpleName();
    /**
     * Holds Section, GroupItem and UserItem objects in display order; the selection flag of each
     * checkable row lives on the row object itself.
     */
    private List<Row> rows;

    private Context mContext;
    private RequestQueue mVolleyQueue;
    private ImageLoader mImageLoader;
    private OnRefreshTitleListener mRefreshLister;

    /**
     * Incoming selection in the form getInvitedGroupUserIdList produces, e.g. "3,5;101,102": group
     * ids before the semicolon, user ids after it.
     */
    private String tempUserIdList;
    private long   gCurrUserId;

    /**
     * Both sets hold ids as strings and are what getInvitedGroupUserIdList serializes; row flags
     * only mirror them on screen.
     */
    private Set<String>   groupIdSet;
    private Set<String>   userIdSet;

    /**
     * Set once at construction from the incoming user list; refreshTitle uses it to leave the
     * current user out of the count.
     */
    private boolean mbIncludeMe;

    /**
     * The current user id is read before the sets are built because makeGroupAndUserSetIn needs it
     * for mbIncludeMe, and the listener is stored before the title is refreshed. The title is only
     * pushed at construction when something was preselected.
     */
    public GroupFriendsRecyclerAdapter(Context context, String userIdList, OnRefreshTitleListener listener) {
        this.mContext = context;
        initNetworkQueue();
        this.tempUserIdList = userIdList;
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        makeGroupAndUserSetIn();
        this.mRefreshLister = listener;
        if (groupIdSet.size() > 0 || userIdSet.size() > 0)
            refreshTitle();
    }

    /**
     * Fetches the shared queue and loader only when either is still null, so repeated calls keep
     * the same instances.
     */
    public void initNetworkQueue() {
        if (mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    /**
     * The first call copies the list; later calls clear and refill the same list object. No change
     * notification is sent here.
     */
    public void setRows(List<Row> rows) {
        if (this.rows == null)
            this.rows = new ArrayList<>(rows);
        else {
            this.rows.clear();
            for (Row row : rows)
                this.rows.add(row);
        }

        /**
         * After set the rows, update the item checking status for the input
         * so the status will reflect user's input.
         * */
        updateRowsFromCheckingInput();
    }

    private void makeGroupAndUserSetIn() {
        if (tempUserIdList != null && tempUserIdList.length() > 0) {
            // For example "3,5;101" gives ["3,5", "101"], while "3,5" gives a single element, so
            // userIdSet falls through to the empty set below.
            String[] arr = TextUtils.split(tempUserIdList, ";");
            if (arr != null && arr.length > 0) {
                groupIdSet = StringUtils.listStringToSet(arr[0]);
                if (arr.length > 1)
                    userIdSet = StringUtils.listStringToSet(arr[1]);
            }
        }
        // After these guards both sets are non-null, so the other methods use them without null
        // checks.
        if (groupIdSet == null)
            groupIdSet = new HashSet<>();
        if (userIdSet == null)
            userIdSet = new HashSet<>();

        // Ids are compared as strings, so current user 42 is looked up as "42".
        mbIncludeMe = userIdSet.contains(""+gCurrUserId);
    }

    /**
     * To update rows to display the user checking (input) status.
     * */
    void updateRowsFromCheckingInput() {
        if (rows != null && rows.size() != 0) {
            for (Row row : rows) {
                if (row instanceof GroupItem) {
                    GroupItem groupItem = (GroupItem) row;
                    String groupId = groupItem.getGroupId();
                    if (groupIdSet.contains(groupId)) {
                        groupItem.setSelected(true);
                    }
                } else if (row instanceof UserItem) {
                    UserItem member = (UserItem) row;
                    String userId = member.linkId;
                    if (userIdSet.contains(userId)) {
                        member.setSelected(true);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads rows directly, so it needs setRows to have run first.
        return rows.size();
    }

    public Row getItem(int position) {
        return rows.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: viewType:"+viewType);

        RecyclerView.ViewHolder holder = null;
        View mythiView;
        // The view types match getItemViewType: 1 is a section, 2 a group and 3 a user. Any other
        // value leaves the holder null.
        switch (viewType) {
            case 1:
                mythiView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmn_list_row_section, parent, false);
                holder = new VHSection(mythiView);
                break;
            case 2:
                mythiView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_friends_section_cardview_row, parent, false);
                holder = new VHGroupItem(mythiView);
                break;
            case 3:
                mythiView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_friend_cardview_row, parent, false);
                holder = new VHUserItem(mythiView);
                break;
            default:
                break;
        }
        return holder;
    }

    class VHHeader extends RecyclerView.ViewHolder {
        protected VHHeader() {
            super(null);
        }
    }

    class VHSection extends RecyclerView.ViewHolder {
        TextView txtTitleTV;
        public VHSection(View itemView) {
            super(itemView);
            txtTitleTV = (TextView) itemView.findViewById(R.id.item_value_tv);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: pos:"+position);

        if (holder instanceof VHHeader) {
            // Nothing to do
        } else if (holder instanceof VHSection) {
            Section item = (Section) getItem(position);
            VHSection vhSection = (VHSection) holder;
            vhSection.txtTitleTV.setText(item.text);
        } else if (holder instanceof VHGroupItem) {
            final GroupItem item = (GroupItem) getItem(position);
            VHGroupItem vhGroupItem = (VHGroupItem) holder;

            vhGroupItem.titleTV.setText(item.text);
            vhGroupItem.checkBox.setChecked(item.bSelected);
            // The row is stored as the checkbox tag, so the click handler acts on the item bound
            // when the click happens, since holders are recycled across positions.
            vhGroupItem.checkBox.setTag(item);

            vhGroupItem.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final CheckBox cb = (CheckBox)view;
                    final boolean checked = cb.isChecked();
                    final GroupItem item = (GroupItem) view.getTag();
                    // The group's flag and its groupIdSet entry change first; the member rows
                    // follow below.
                    item.setSelected(checked);
                    if (checked)
                        groupIdSet.add(item.getGroupId());
                    else
                        groupIdSet.remove(String.valueOf(item.getGroupId()));

                    /**
                     * If user selects all friends group (whose ID is '0'), then all users
                     * will be checked or unchecked, according to the current status.
                     * If user selects other user-defined groups, then all users in this group will
                     * be checked or unchecked according to the current status too.
                     * */
                    if (item.getGroupId().equals("0")) {
                        updateAllUserRowsWithCheck(checked);
                    } else {
                        /**
                         * If user selects a user-defined group, all the members in this group will be updated
                         * to have same checked status.
                         * */
                        ActUserGroupBean userGroupBean = WEAUserGroupBeanDaoHelper.getInstance().getDataById(Long.valueOf(item.getGroupId()));
                        String userIdListStr = userGroupBean.getFriendList();
                        // This local set shadows the field. Only members that also appear as user
                        // rows reach the field set, because updateRowsForTypeWithId ignores ids it
                        // does not find.
                        Set<String> userIdSet = StringUtils.listStringToSet(userIdListStr);
                        if (userIdSet != null) {
                            for (String userId : userIdSet)
                                updateRowsForTypeWithId(userId, checked, 3/*type user*/);
                        }
                    }
                    // A full redraw is needed because the click can change the flags of many rows.
                    notifyDataSetChanged();
                    refreshTitle();
                }
            });
        } else if (holder instanceof VHUserItem) {
            final UserItem item = (UserItem) getItem(position);
            final VHUserItem vhItem = (VHUserItem) holder;

            vhItem.titleTV.setText(item.nickName);
            // Shows the id hint text, a colon and the user's link id, e.g. "<hint>:101".
            vhItem.detailTV.setText(mContext.getString(R.string.general_user_id_hint)+":"+item.linkId);
            String url = item.pvImgUrl;
            if (mImageLoader != null) {
                vhItem.imageV.setTag(TAG);
                // Cancels the request left over from the row this holder showed before, so a late
                // image cannot land on the new row.
                if (vhItem.imageRequest != null) {
                    vhItem.imageRequest.cancelRequest();
                }
                vhItem.imageRequest = mImageLoader.get(url, ImageLoader.getImageListener(vhItem.imageV, R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01));
                vhItem.imageV.setImageUrl(url, mImageLoader);

                // The checkbox state and click handler are only bound while an image loader
                // exists.
                vhItem.checkBox.setChecked(item.bSelected);
                vhItem.checkBox.setTag(item);

                vhItem.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final CheckBox cb = (CheckBox)view;
                        final UserItem item = (UserItem) view.getTag();
                        boolean checked = cb.isChecked();
                        item.setSelected(checked);
                        Log.d(TAG, "onClick: "+item.nickName+" checked:"+item.bSelected);
                        // Unlike a group click, this changes only this user's set entry. No group
                        // rows change and there is no redraw, since the checkbox already shows the
                        // new state.
                        updateUserIdSet(item.linkId, checked);
                        refreshTitle();
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click on the row itself only logs; it does not toggle the checkbox.
                        Log.d(TAG, "onClick: itemView clicked pos:"+position);
                    }
                });
            }
        }
    }

    /**
     * Each user row's flag and set entry are changed. Ids in userIdSet with no matching row, such
     * as preselected users not listed, are left as they are.
     */
    public void updateAllUserRowsWithCheck(boolean checked) {
        for (Row item : rows) {
            if (item instanceof UserItem) {
                ((UserItem) item).setSelected(checked);
                updateUserIdSet(((UserItem) item).linkId, checked);
            }
        }

        /**
         * If all friend group is unchecked, then the user-defined groups will
         * be unchecked too.
         * */
        if (checked == false) {
            // The other groups are cleared here, both flag and groupIdSet entry. The all-friends
            // row keeps the state set by its click handler.
            for (Row item : rows) {
                if (item instanceof GroupItem) {
                    GroupItem groupItem = (GroupItem)item;
                    String groupId = groupItem.getGroupId();
                    // Group "0" is skipped here so that the all-friends row keeps the state its
                    // own click set.
                    if ( !groupId.equals("0") ) {
                        if (groupItem.isSelected())
                            groupItem.setSelected(checked);
                        groupIdSet.remove(groupId);
                    }
                }
            }
        }
    }

    /**
     * This function updates the rows to change the check status of input type and ID
     * */
    public void updateRowsForTypeWithId(String objectId, boolean checked, int type) {
        // Stops at the first matching row. Type 2 changes only the row flag and leaves groupIdSet
        // alone; type 3 also updates userIdSet. Any other type, or an id with no row, changes
        // nothing.
        if (type == 2 /*type group*/) {
            for (Row item : rows) {
                if (item instanceof GroupItem) {
                    GroupItem groupItem = (GroupItem) item;
                    String groupId = groupItem.getGroupId();
                    if (groupId.equals(objectId)) {
                        groupItem.setSelected(checked);
                        break;
                    }
                }
            }
        } else if (type == 3 /*type user*/) {
            for (Row item : rows) {
                if (item instanceof UserItem) {
                    UserItem userItem = (UserItem) item;
                    if (userItem.linkId.equals(objectId)) {
                        userItem.setSelected(checked);
                        updateUserIdSet(userItem.linkId, checked);
                        break;
                    }
                }
            }
        }
    }

    void updateUserIdSet(String userId, boolean checked) {
        // Set semantics make repeated adds or removes of the same id harmless.
        if (checked)
            userIdSet.add(userId);
        else
            userIdSet.remove(userId);
    }

    void refreshTitle() {
        // Example: if userIdSet is {"42","7","9"} and 42 (the current user) was in the incoming
        // list, the title count is 2.
        int count = userIdSet.size();

        /**
         * Don't show current user as selected.
         * */
        if (mbIncludeMe && count > 0)
            --count;
        // Formats the count into the title string sent to the listener.
        final String newTitle = String.format("共选择了 %d 好友", count);
        if (mRefreshLister != null)
            mRefreshLister.onRefreshTitle(newTitle);
    }

    /**
     * Returns null when no user is selected, even if groups are selected.
     */
    public String getInvitedGroupUserIdList() {
        String tempUserIdList = null;

        /**
         * There may be no users in invitation list, then nothing to do.
         * */
        if (userIdSet == null || userIdSet.size() == 0) {

        } else {
            StringBuilder tempUserIdListSB = new StringBuilder();

            // Groups are comma-joined in HashSet iteration order. Meeting "0" wipes whatever
            // groups were already appended and leaves just "0", e.g. {"3","0"} gives "0".
            if (groupIdSet != null && groupIdSet.size() > 0) {
                int count = groupIdSet.size();
                int i = 0;
                for (String groupIdStr : groupIdSet) {
                    ++i;
                    if (groupIdStr != null) {
                        if (groupIdStr.equals("0")) {
                            // If all group is selected, then just leaves 0. That is all.
                            tempUserIdListSB.setLength(0);
                            tempUserIdListSB.append(groupIdStr);
                            break;
                        } else {
                            tempUserIdListSB.append(groupIdStr);
                            if (i < count)
                                tempUserIdListSB.append(",");
                        }
                    }
                }
            }

            /**
             * Adds the selected friends (users)
             * */
            tempUserIdListSB.append(";");
            // The user part always follows a semicolon, so with no groups selected the result
            // looks like ";101,102".
            for (String userIdStr : userIdSet) {
                if (userIdStr != null) {
                    tempUserIdListSB.append(userIdStr);
                    tempUserIdListSB.append(",");
                }
            }

            tempUserIdList = tempUserIdListSB.toString();
            // Each user id is followed by a comma, so the last one is trimmed: groups {"3","5"}
            // with users {"101","102"} give "3,5;101,102".
            if (tempUserIdList.endsWith(","))
                tempUserIdList = tempUserIdList.substring(0, tempUserIdList.length()-1);
            Log.d(TAG, "getInvitedGroupUserIdList: " + tempUserIdList);
        }
        return tempUserIdList;
    }

    @Override
    public long getItemId(int position) {
        // Defers to the base class, which gives no stable ids unless stable ids are enabled.
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Any other Row subclass returns -1, which onCreateViewHolder turns into a null holder.
        int viewType = -1;

        if (rows.get(position) instanceof Section)
            viewType = 1;
        else if (rows.get(position) instanceof GroupItem)
            viewType = 2;
        else if (rows.get(position) instanceof UserItem)
            viewType = 3;

        return viewType;
    }

    /**
     * The interface used to refresh the number of selected friends on the title
     * */
    public interface OnRefreshTitleListener {
        /**
         * Receives the formatted count title after each selection change, and once at construction
         * if something was preselected.
         */
        void onRefreshTitle(String title);
    }

    //region View Holders
    class VHGroupItem extends RecyclerView.ViewHolder {
        TextView titleTV;
        CheckBox checkBox;

        public VHGroupItem(View convertView) {
            super(convertView);
            titleTV = (TextView) convertView.findViewById(R.id.item_title_tv);
            checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
            // Forces the checkbox visible whatever visibility the inflated layout gave it.
            if (checkBox.getVisibility() != View.VISIBLE)
                checkBox.setVisibility(View.VISIBLE);
        }
    }

    class VHUserItem extends RecyclerView.ViewHolder {
        NetworkImageView imageV;
        ImageLoader.ImageContainer imageRequest;
        TextView         titleTV;
        TextView         detailTV;
        CheckBox         checkBox;

        public VHUserItem(View convertView) {
            super(convertView);
            imageV = (NetworkImageView) convertView.findViewById(R.id.item_image);
            titleTV = (TextView) convertView.findViewById(R.id.item_title);
            detailTV = (TextView) convertView.findViewById(R.id.item_detail);
            checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
            if (checkBox.getVisibility() != View.VISIBLE)
                checkBox.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    //region Item holders
    /**
     * Basic item holders
     * */
    public static abstract class Row {
    }

    /**
     * Non-checkable header row; only its text is bound.
     */
    public static final class Section extends Row {
        public final String text;
        public Section(String text) {
            this.text = text;
        }
    }

    public static final class GroupItem extends Row {
        public final String text;
        private final String groupId;
        private boolean     bSelected;

        /**
         * The initial checked value survives setRows even if groupId is not in groupIdSet.
         */
        public GroupItem(String text, String groupId, boolean checked) {
            this.text = text;
            this.groupId = groupId;
            this.bSelected = checked;
        }

        public String getGroupId() {
            return groupId;
        }

        public boolean isSelected() {
            return bSelected;
        }

        public void setSelected(boolean selected) {
            bSelected = selected;
        }
    }

    public static final class UserItem extends Row {
        public final String linkId;
        public final String nickName;
        public final String pvImgUrl;
        private boolean     bSelected;

        /**
         * Note the argument order: nickName comes before linkId, unlike the field order.
         */
        public UserItem(String nickName, String linkId, String pvImgUrl, boolean checked) {
            this.linkId = linkId;
            this.nickName = nickName;
            this.pvImgUrl = pvImgUrl;
            this.bSelected = checked;
        }

        public void setSelected(boolean selected) {
            bSelected = selected;
        }
    }
    //endregion
}
