/*
 * Builds the form for creating or editing an activity's basic details as a list of typed rows in a
 * RecyclerView, then reads the edited rows back into a new ActActivityBean. onCreate takes the
 * hosting ActNewActivity and builds the arrow icons the rows share. onCreateView inflates the list
 * once and fills it from the host's current ActActivityBean, picking rows by whether the activity
 * is public, private or simple private. getAdapterData walks the adapter's rows, keys each row's
 * detail by its title string resource id and turns each value into bean fields, writing some of
 * them back to the host. updateCoverImage and updateItemInAdapter let the host push later edits
 * into single rows.
 */
package com.privatro.weact.functions.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privatro.weact.R;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.framework.utils.AddressUtil;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.adapter.NewActBasicRecyclerAdapter;
import com.privatro.weact.functions.bo.RowActionInputTypeIntf;
import com.privatro.weact.functions.ui.activity.ActNewActivity;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewActBasicFragment extends NewActBaseFragment {
    private static final String TAG = NewActBasicFragment.class.getSimpleName();

    /**
     * Kept across view recreation, so initView inflates only on the first call and afterwards only
     * detaches this view from its old parent.
     */
    protected View mFrgmtView;
    private NewActBasicRecyclerAdapter mAdapter;
    private WrapperRecyclerView mNewActRCV;
    /**
     * Set in onCreate and read by almost every method here, so nothing that builds or reads rows
     * may run before onCreate.
     */
    private ActNewActivity thisActivity = null;

    /**
     * The three icons are built once in onCreate and shared. The right arrow marks rows that open
     * a further input screen, and the down and up arrows are the two icons of the show-more row.
     */
    private IconicsDrawable mRightTagIcon;
    private IconicsDrawable mUpTagIcon;
    private IconicsDrawable mDownTagIcon;

    /**
     * The content is set straight on the field rather than through fragment arguments;
     * onSaveInstanceState and onCreate carry it across recreation under the same key.
     */
    public static NewActBasicFragment newInstance(String content) {
        Log.i(TAG, "newInstance: ");

        NewActBasicFragment fragment = new NewActBasicFragment();
        fragment.mContent = content;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");

        // A fragment the system recreates is built without newInstance, so the content comes back
        // only from the saved bundle written in onSaveInstanceState.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("NewActBaseFragment:Content")) {
                mContent = savedInstanceState.getString("NewActBaseFragment:Content");
            }
        }

        // The cast fails with ClassCastException unless the host is an ActNewActivity. The icons
        // below need this Context, so they must be built after it is set.
        thisActivity = (ActNewActivity) getActivity();

        mRightTagIcon = new IconicsDrawable(thisActivity).icon(FontAwesome.Icon.faw_angle_right)
                .color(ContextCompat.getColor(thisActivity, R.color.text_black)).sizeDp(16);

        mUpTagIcon = new IconicsDrawable(thisActivity).icon(FontAwesome.Icon.faw_angle_double_up)
                .color(ContextCompat.getColor(thisActivity, R.color.text_black)).sizeDp(16);

        mDownTagIcon = new IconicsDrawable(thisActivity).icon(FontAwesome.Icon.faw_angle_double_down)
                .color(ContextCompat.getColor(thisActivity, R.color.text_black)).sizeDp(16);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: ");

        // This key must match the one onCreate reads, or the content is lost on recreation.
        outState.putString("NewActBaseFragment:Content", mContent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");

        // The order matters: initView creates mNewActRCV and mAdapter, which initListener and
        // assignData both use.
        this.initData();
        this.initView(inflater,container);
        this.initListener();
        this.assignData();

        return mFrgmtView;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart: ");
        super.onStart();
    }

    public void initData() {

    }

    public void initView(LayoutInflater inflater, ViewGroup container) {

        // The list, its layout manager, the adapter (given the activity's category as a byte) and
        // the divider are set up only once per fragment instance; later calls reuse them with
        // their current rows.
        if(mFrgmtView == null){
            mFrgmtView = inflater.inflate(R.layout.new_act_basic_info, container, false);

            mNewActRCV = (WrapperRecyclerView)mFrgmtView.findViewById(R.id.new_act_basic_rclv);

            RecyclerView.LayoutManager manager = new WrapContentLinearLayoutManager(thisActivity);
            mNewActRCV.setLayoutManager(manager);
            mAdapter = new NewActBasicRecyclerAdapter(thisActivity, thisActivity.getActivityItem().getCategory().byteValue());
            mNewActRCV.setAdapter(mAdapter);

            SimpleDividerItemDecoration dividerItemDecoration = new SimpleDividerItemDecoration(thisActivity);
            dividerItemDecoration.setMbExcludeLastOne(true);
            mNewActRCV.addItemDecoration(dividerItemDecoration);
        }

        Log.d(TAG, "initContentView: FrgmtView: " + mFrgmtView.toString());

        //解决“The specified child already has a parent.”的问题：复用视图前先从原父视图移除
        ViewGroup parent = (ViewGroup) mFrgmtView.getParent();
        if (parent != null) {
            parent.removeView(mFrgmtView);
        }
    }

    private void initListener(){
        // Hides the soft keyboard on any touch of the list; returning false leaves the touch
        // unconsumed, so scrolling and row clicks still work.
        mNewActRCV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                FrameworkUtil.hideKeyboardOfActivity(thisActivity);
                return false;
            }
        });
    }

    private void assignData(){

        fillDataList();
    }

    /**
     * Rows are added in display order, and getAdapterData later handles them in this same order.
     * The begin time row has to come before the enrollment deadline row, because that case reads
     * the begin time already stored in the bean. If a ParseException or PropertyErrorException is
     * thrown, the rows built so far are still handed to the adapter.
     */
    private void fillDataList(){

        List<NewActBasicRecyclerAdapter.Row> rows = new ArrayList<>();

        boolean bPublicAct = thisActivity.isPublicAct();
        ActActivityBean actItem = thisActivity.getActivityItem();

        try {
            //活动封面图片
            //简单私有活动直接跳过
            if (!thisActivity.isSimplePrivateAct()) {
                // The remote URL is formed from the creator and the cover file name, and the local
                // path puts the same name under the app's image storage directory. With an empty
                // name the URL is null and the local value keeps the empty name.
                String coverName = actItem.getActIconFileName();
                String imageUrl = TextUtils.isEmpty(coverName) ? null
                        : "http://img-host.example:8000/img/user/" + actItem.getCreator() + "/" + coverName;

                String localImageUrl = coverName;
                if(!TextUtils.isEmpty(coverName)){
                    localImageUrl = FrameworkUtil.getAppInfoStorageImgDir() + File.separator + coverName;
                }

                //对于草稿，封面图片存储在本地，因此读取本地图片
                rows.add((!actItem.beDraft() && !TextUtils.isEmpty(coverName))
                        ? new NewActBasicRecyclerAdapter.CoverImgRow(imageUrl)
                        : new NewActBasicRecyclerAdapter.CoverImgRow(localImageUrl));
            }

            //活动类型
            //私有活动直接跳过
            if (thisActivity.isPublicAct()) {
                // Shown read-only on a single line; it appears only for public activities.
                String type = actItem.getType();
                NewActBasicRecyclerAdapter.NormalItem typeItem = new NewActBasicRecyclerAdapter.NormalItem(R.string.new_act_type_title, type, R.string.new_act_type_placeholder);
                typeItem.setDetailEditable(false);
                typeItem.setDetailWithMLines(false);

                rows.add(typeItem);
            }

            //活动主题
            String topic = actItem.getTitle();
            // The topic is edited inline over several lines and is capped at 30 characters.
            // getAdapterData strips blanks and line breaks from it again when it reads it back.
            NewActBasicRecyclerAdapter.NormalEditItem topicItem = new NewActBasicRecyclerAdapter.NormalEditItem(R.string.new_act_topic_title, topic, R.string.new_act_topic_placeholder);
            topicItem.setDetailWithMLines(true);
            topicItem.setDetailEditable(true);
            topicItem.setMaxLength(30);
            rows.add(topicItem);

            // Divider rows are none of the item classes getAdapterData reads, so they add nothing
            // to the bean.
            rows.add(new NewActBasicRecyclerAdapter.SectionDividerRow());

            //活动地址
            String showAddress = null;
            // For a public activity, city and district are joined with no separator and the street
            // goes on a second line. For example, city "C", district "D" and address "S" show as
            // "CD\nS". If all three are empty the row shows an empty string. For a private
            // activity only the address is shown.
            if(actItem.isPublicAct()) {
                String city = "";
                String district = "";
                String address = "";
                boolean bAllNone = true;
                if(!TextUtils.isEmpty(actItem.getCityName())) {
                    city = actItem.getCityName();
                    bAllNone = false;
                }
                if(!TextUtils.isEmpty(actItem.getDistrictName())) {
                    bAllNone = false;
                    district = actItem.getDistrictName();
                }
                if(!TextUtils.isEmpty(actItem.getAddress())) {
                    bAllNone = false;
                    address = actItem.getAddress();
                }
                if(bAllNone){
                    showAddress = "";
                }
                else {
                    showAddress = city + district + "\n" + address;
                }

            }
            else {
                if(!TextUtils.isEmpty(actItem.getAddress())){
                    showAddress = actItem.getAddress();
                }
            }
            // Turns a null address into an empty string, so the row never receives null.
            if(TextUtils.isEmpty(showAddress)){
                showAddress = "";
            }
            // The address is not typed here. The right arrow and MoreInput input type mark it as
            // opening a separate input screen, and the text is capped at 40 characters.
            NewActBasicRecyclerAdapter.NormalItem addressItem = new NewActBasicRecyclerAdapter.NormalItem(R.string.new_act_address_title, showAddress, R.string.new_act_address_placeholder);
            addressItem.setDetailWithMLines(true);
            addressItem.setRightTagIcon(mRightTagIcon);
            addressItem.setDetailEditable(false);
            addressItem.setInputType(RowActionInputTypeIntf.MoreInput);
            addressItem.setMaxLength(40);
            rows.add(addressItem);

            //活动开始时间
            Calendar now = Calendar.getInstance();
            Date currDate = now.getTime();
            now.add(Calendar.HOUR, 1);
            Date oneHourLater = now.getTime();

            String beginTime;
            if(actItem.getBeginTime() != null){
                beginTime = DateUtil.dateToString(actItem.getBeginTime(), "yyyy-MM-dd HH:mm:ss");
            } else {
                beginTime = DateUtil.dateToString(currDate, "yyyy-MM-dd HH:mm:ss");
            }
            // Both time rows are read-only text with a date-time input type, so their values
            // change only through updateItemInAdapter or the adapter itself.
            NewActBasicRecyclerAdapter.NormalItem beginItem = new NewActBasicRecyclerAdapter.NormalItem(R.string.act_begin_tm_title, beginTime, 0);
            beginItem.setDetailEditable(false);
            beginItem.setInputType(InputType.TYPE_CLASS_DATETIME);
            rows.add(beginItem);

            //活动结束时间
            String endTime;
            if(actItem.getEndTime() != null){
                endTime = DateUtil.dateToString(actItem.getEndTime(), "yyyy-MM-dd HH:mm:ss");

            } else {
                endTime = DateUtil.dateToString(oneHourLater, "yyyy-MM-dd HH:mm:ss");
            }
            NewActBasicRecyclerAdapter.NormalItem endItem = new NewActBasicRecyclerAdapter.NormalItem(R.string.act_end_tm_title, endTime, 0);
            endItem.setDetailEditable(false);
            endItem.setInputType(InputType.TYPE_CLASS_DATETIME);
            rows.add(endItem);


            //邀请好友
            int countOfUsersInvited = 0;
            String inviting;
            // For a saved activity the count comes from the bean's members, with both flags false.
            // For a draft it comes from the temporary id list through the helper.
            if(!actItem.beDraft()){
                boolean bWithWxApproving = false;
                boolean bWithCreator = false;
                countOfUsersInvited = actItem.getMembersSize(bWithWxApproving, bWithCreator);
            }
            else {
                String userIDs = actItem.getTempUserIdList();
                if(userIDs != null) {
                    countOfUsersInvited = WEAActivityHelper.getInstance().countOfUserIdInvited(userIDs);

                    //不计入当前登录用户
                    if(Arrays.asList(userIDs.substring(userIDs.indexOf(';') + 1).split(",")).contains(thisActivity.getCurrLoginUserId() + "")){
                        countOfUsersInvited--;
                    }
                }
            }

            // A count of zero or less leaves the detail empty.
            if(countOfUsersInvited > 0){
                inviting = String.format("选择了 %d 好友", countOfUsersInvited);
            }
            else {
                inviting = "";
            }

            NewActBasicRecyclerAdapter.NormalItem inviteeItem;
            // Public and private invite rows differ only in their title and placeholder. Both lead
            // to another screen.
            if(thisActivity.isPublicAct()) {
                inviteeItem = new NewActBasicRecyclerAdapter.NormalItem(R.string.new_act_inviting_title, inviting, R.string.new_act_inviting_placeholder);
            }
            else {
                inviteeItem = new NewActBasicRecyclerAdapter.NormalItem(R.string.new_act_priv_inviting_title, inviting, R.string.new_act_priv_inviting_placeholder);
            }
            inviteeItem.setDetailEditable(false);
            inviteeItem.setRightTagIcon(mRightTagIcon);
            inviteeItem.setDetailEditable(false);
            inviteeItem.setInputType(RowActionInputTypeIntf.MoreInput);
            rows.add(inviteeItem);

            rows.add(new NewActBasicRecyclerAdapter.SectionDividerRow());

            //展开收缩 项
            //公开活动时初始值为"1"，否则为"0"
            NewActBasicRecyclerAdapter.NormalCenterItem moreInfoItem = new NewActBasicRecyclerAdapter.NormalCenterItem(R.string.new_act_show_more_title, bPublicAct ? "1" : "0", 0);
            // The row carries two icons and two titles, one for each state shown by its "1" or "0"
            // detail. Its tag names it apart from the other rows.
            moreInfoItem.setRightTagIcon(mDownTagIcon);
            moreInfoItem.setRight2TagIcon(mUpTagIcon);
            moreInfoItem.setTitle2ResId(R.string.new_act_hide_more_title);
            moreInfoItem.setTag("ShowMoreInfo");
            rows.add(moreInfoItem);

            //日程提醒
            byte remindType = actItem.getReminderOffsetType() == null ? 0 : actItem.getReminderOffsetType();
            int reminderResId = reminderTypeTypeToResId(remindType);
            NewActBasicRecyclerAdapter.ParentNoEditItem parentItem = new NewActBasicRecyclerAdapter.ParentNoEditItem(R.string.new_act_calendar_remind_title, reminderResId + "", 0);

            final List<NewActBasicRecyclerAdapter.ChildItem> items = new ArrayList<>();
            // The eight options match, in order, reminder types 0 to 7 in reminderTypeTypeToResId.
            final int[] types = new int[] {
                    R.string.calendar_remind_type1,
                    R.string.calendar_remind_type2,
                    R.string.calendar_remind_type3,
                    R.string.calendar_remind_type4,
                    R.string.calendar_remind_type5,
                    R.string.calendar_remind_type6,
                    R.string.calendar_remind_type7,
                    R.string.calendar_remind_type8,
            };
            for (int i = 0; i< types.length; i++) {
                NewActBasicRecyclerAdapter.ChildItem childItem = new NewActBasicRecyclerAdapter.ChildItem(types[i], null, false);
                items.add(childItem);
            }

            parentItem.setChildItemList(items);
            parentItem.setDetailIsEditable(false);
            parentItem.setTag("calendarRemind");
            rows.add(parentItem);

            //需要人主动报名
            if(!thisActivity.isPublicAct()) {
                int titleId;
                if(thisActivity.isSimplePrivateAct()) {
                    titleId = R.string.new_act_need_enroll_title_simple;
                }
                else {
                    titleId = R.string.new_act_need_enroll_title;
                }

                boolean needEnroll = actItem.getNeedEnroll();
                NewActBasicRecyclerAdapter.NormalItem enrollItem = new NewActBasicRecyclerAdapter.NormalItem(titleId, needEnroll ? "1" : "0", 0);

                enrollItem.setDetailEditable(false);
                rows.add(enrollItem);
            }

            //简单私有活动没有报名相关选项
            if(!thisActivity.isSimplePrivateAct()) {
                String maxNum;
                // A null limit shows as an empty field, and any other value as its decimal text;
                // for example, 20 shows as "20".
                if(actItem.getMaxCandidatee() == null){
                    maxNum = "";
                }
                else {
                    maxNum = actItem.getMaxCandidatee().intValue() == 0 ? "0" : "" + actItem.getMaxCandidatee();
                }

                NewActBasicRecyclerAdapter.NormalEditItem limitItem = new NewActBasicRecyclerAdapter.NormalEditItem(R.string.new_act_max_num_title, maxNum, R.string.new_act_max_num_placeholder);
                //可直接进行编辑，不需要点击详情
                limitItem.setDetailIsDigital(true);
                limitItem.setDetailEditable(true);
                limitItem.setMaxLength(3);
                rows.add(limitItem);

                String enrollEndTime;
                // With no stored deadline, the row shows the end time text computed above. That is
                // the stored end time, or one hour from now.
                if(actItem.getAcceptingEndTime() != null){
                    enrollEndTime = DateUtil.dateToString(actItem.getAcceptingEndTime(), "yyyy-MM-dd HH:mm:ss");
                } else {
                    enrollEndTime = endTime;
                }

                NewActBasicRecyclerAdapter.ParentNoEditItem enrolledEndParentItem = new NewActBasicRecyclerAdapter.ParentNoEditItem(R.string.act_enrolled_tm_title, enrollEndTime, 0);
                // The six preset labels are matched by text in getAdapterData and turned into
                // times relative to the activity's begin or end time.
                final int[] enrolledEndtypes = new int[] {
                        R.string.act_enroll_tm_end_type1,
                        R.string.act_enroll_tm_end_type2,
                        R.string.act_enroll_tm_end_type3,
                        R.string.act_enroll_tm_end_type4,
                        R.string.act_enroll_tm_end_type5,
                        R.string.act_enroll_tm_end_type6,
                };

                List<NewActBasicRecyclerAdapter.ChildItem> enrolledEndItems = new ArrayList<>();
                for (int i = 0; i< enrolledEndtypes.length; i++) {
                    NewActBasicRecyclerAdapter.ChildItem childItem = new NewActBasicRecyclerAdapter.ChildItem(enrolledEndtypes[i], null, false);
                    enrolledEndItems.add(childItem);
                }

                enrolledEndParentItem.setChildItemList(enrolledEndItems);
                enrolledEndParentItem.setDetailIsEditable(false);
                enrolledEndParentItem.setInputType(InputType.TYPE_CLASS_DATETIME);
                rows.add(enrolledEndParentItem);


                String fee = actItem.getFeePay();
                // Public activities edit the fee on another screen. Private ones edit it inline,
                // with three preset options and a limit of 30 characters.
                if(thisActivity.isPublicAct()) {
                    NewActBasicRecyclerAdapter.NormalItem feeItem = new NewActBasicRecyclerAdapter.NormalItem(R.string.new_act_fee_title, fee, R.string.new_act_fee_pub_placeholder);
                    feeItem.setDetailEditable(false);
                    feeItem.setRightTagIcon(mRightTagIcon);
                    feeItem.setDetailEditable(false);
                    feeItem.setInputType(RowActionInputTypeIntf.MoreInput);
                    rows.add(feeItem);
                }
                else {
                    NewActBasicRecyclerAdapter.ParentEditItem feeParentItem = new NewActBasicRecyclerAdapter.ParentEditItem(R.string.new_act_fee_title, fee, R.string.new_act_fee_placeholder);
                    feeParentItem.setDetailIsEditable(true);

                    List<NewActBasicRecyclerAdapter.ChildItem> feeItems = new ArrayList<>();
                    final int[] types2 = new int[] {
                            R.string.act_fee_type1,
                            R.string.act_fee_type2,
                            R.string.act_fee_type3,
                    };
                    for (int i = 0; i< types2.length; i++) {
                        NewActBasicRecyclerAdapter.ChildItem childItem = new NewActBasicRecyclerAdapter.ChildItem(types2[i], null, false);
                        feeItems.add(childItem);
                    }

                    feeParentItem.setChildItemList(feeItems);
                    feeParentItem.setMaxLength(30);
                    rows.add(feeParentItem);
                }


                // Starts with an empty detail. getAdapterData passes on whatever detail this row
                // holds when it is called.
                NewActBasicRecyclerAdapter.NormalItem enrollItemTitle = new NewActBasicRecyclerAdapter.NormalItem(R.string.new_act_enroll_item_title, "", R.string.new_act_enroll_item_title_placeholder);
                enrollItemTitle.setDetailEditable(false);
                enrollItemTitle.setRightTagIcon(mRightTagIcon);
                enrollItemTitle.setDetailEditable(false);
                enrollItemTitle.setInputType(RowActionInputTypeIntf.MoreInput);
                rows.add(enrollItemTitle);


                // The detail starts as the raw switches number and is replaced below only when at
                // least one option is selected. If none is, for example a value of 0,
                // getAdapterData parses "0" as a key, matches no option and stores 0.
                String cfgVal = actItem.getSwitchesTag() == null ? "" : "" + actItem.getSwitchesTag();
                Log.d(TAG, "fillDataList: cfgVal:" + cfgVal);
                NewActBasicRecyclerAdapter.ParentNoEditItem advancedCfgTitle = new NewActBasicRecyclerAdapter.ParentNoEditItem(R.string.new_act_advanced_title, cfgVal, 0);
                int cfgValue = actItem.getSwitchesTag() == null ? 0 : actItem.getSwitchesTag().byteValue();
                advancedCfgTitle.setDetailIsEditable(false);
                advancedCfgTitle.setShowDetail(false);

                String cfgDetail = "";
                List<NewActBasicRecyclerAdapter.ChildItem> cfgItems = new ArrayList<>();
                final int[] types3 = new int[3];

                // Public activities show only the second option. It is selected when bit value 2
                // (2 << 0) is set, the same bit getAdapterData gives that option.
                if(thisActivity.isPublicAct()){
                    types3[0] = R.string.act_advanced_cfg_type2;

                    int index = 0;

                    NewActBasicRecyclerAdapter.ChildItem childItem = new NewActBasicRecyclerAdapter.ChildItem(types3[index], null, true);
                    if((cfgValue & (2 << index)) > 0){
                        childItem.setSelected(true);
                        cfgDetail += types3[index] + ",";
                    }
                    cfgItems.add(childItem);

                }
                else {
                    types3[0] = R.string.act_advanced_cfg_type1;
                    types3[1] = R.string.act_advanced_cfg_type2;
                    types3[2] = R.string.act_advanced_cfg_type3;

                    int childLen = 3;

                    // Option i is selected when bit 1 << i is set, giving values 1, 2 and 4 for
                    // the three options. For example, a switches value of 5 selects the first and
                    // third options, and the detail becomes their two resource ids joined by a
                    // comma.
                    for (int i = 0; i < childLen; i++) {
                        NewActBasicRecyclerAdapter.ChildItem childItem = new NewActBasicRecyclerAdapter.ChildItem(types3[i], null, true);
                        if((1 << i & cfgValue) > 0){
                            childItem.setSelected(true);
                            cfgDetail += types3[i] + ",";
                        }

                        cfgItems.add(childItem);
                    }
                }

                // Removes the trailing comma, so "a,b," becomes "a,b". When nothing is selected
                // the raw number detail stays.
                if (!TextUtils.isEmpty(cfgDetail)) {
                    cfgDetail = cfgDetail.substring(0, cfgDetail.length() - 1);
                    advancedCfgTitle.setDetail(cfgDetail);
                }

                advancedCfgTitle.setChildItemList(cfgItems);

                rows.add(advancedCfgTitle);

            }

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (PropertyErrorException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "fillDataList: rows size:" + rows.size());
        // The adapter gets the whole list at once and then redraws every row.
        mAdapter.setRows(rows);
        mAdapter.notifyDataSetChanged();

    }

    public ActActivityBean getAdapterData(byte category){
        // The bean is first seeded with the enroll flag, switches and limit held by the host. Rows
        // that the current mode leaves out, such as the enroll row for public activities, then
        // keep those values.
        final ActActivityBean inputBean = new ActActivityBean(category);

        inputBean.setNeedEnroll(thisActivity.isMbNeedEnroll());
        inputBean.setSwitchesTag(thisActivity.getSwitchesTag());
        inputBean.setMaxCandidatee(thisActivity.getMaxCandidatee());

        List<NewActBasicRecyclerAdapter.Row> rows = mAdapter.getRows();
        // Two passes are used. The first records each item row's title id in order and maps it to
        // its detail. A row with a null detail still gets a key but no value, and when two rows
        // share a title the later detail wins. Rows of any class other than the three below are
        // skipped.
        List<Integer> rowKeys = new ArrayList<Integer>(rows.size());

        //存放各行标题资源ID与显示值的映射
        Map<Integer, String> results = new HashMap<Integer, String>();
        for(int i = 0; i < rows.size(); i++){
            NewActBasicRecyclerAdapter.Row row = rows.get(i);

            int titleId;
            String valueInfo;
            if(row instanceof NewActBasicRecyclerAdapter.NormalItem){
                NewActBasicRecyclerAdapter.NormalItem item = (NewActBasicRecyclerAdapter.NormalItem)row;
                titleId = item.titleResId;
                valueInfo = item.getDetail();
            }
            else if(row instanceof NewActBasicRecyclerAdapter.NormalEditItem){
                NewActBasicRecyclerAdapter.NormalEditItem item = (NewActBasicRecyclerAdapter.NormalEditItem)row;
                titleId = item.titleResId;
                valueInfo = item.getDetail();
            }
            else if(row instanceof NewActBasicRecyclerAdapter.ParentItem){
                NewActBasicRecyclerAdapter.ParentItem item = (NewActBasicRecyclerAdapter.ParentItem)row;
                titleId = item.titleResId;
                valueInfo = item.getDetail();
            }
            else {
                continue;
            }

            if(valueInfo != null) {
                results.put(titleId, valueInfo);
            }
            rowKeys.add(titleId);

        }

        int count = rowKeys.size();
        for(int i = 0; i < count; i++){
            Integer key = rowKeys.get(i);
            String value = results.get(key);

            try {

                // Each case converts one row's text into bean fields. A value that fails to parse
                // only skips that row, through the catches below.
                switch (key) {

                    case R.string.new_act_type_title:/*活动类型*/
                        inputBean.setType(value);
                        break;

                    case R.string.new_act_topic_title:/*活动主题*/
                        //去除空白与换行符
                        value = StringUtils.replaceBlankAndNewLine(value);

                        inputBean.setTitle(value);
                        break;

                    case R.string.new_act_address_title:/*活动地址*/

                        // For a public activity the row text is ignored. The address comes from
                        // the host's area info map: province and city formatted by AddressUtil,
                        // district and street defaulting to empty, and a "longitude,latitude"
                        // string. If the map is null, no address fields are set.
                        if (thisActivity.getActivityItem().isPublicAct()) {
                            //公共活动时的地址信息规整
                            Map<String, String> areaInfo = thisActivity.getAreaInfo();
                            if (areaInfo != null) {
                                String provCity =  AddressUtil.outAreaAddressPCD(areaInfo, true, false, true);
                                String distinct = areaInfo.get("DistrictName");
                                String street = areaInfo.get("StreetName");
                                String lngLatStr = areaInfo.get("CurrLocationPoint");

                                if (distinct == null) {
                                    distinct = "";
                                }
                                if (street == null) {
                                    street = "";
                                }
                                Log.d(TAG, "getAdapterData: city:" + provCity + " dist:" + distinct + " lngLat:" + lngLatStr);

                                inputBean.setCityName(provCity);
                                inputBean.setDistrictName(distinct);
                                inputBean.setAddress(street);

                                if (!TextUtils.isEmpty(lngLatStr)) {
                                    // For example, "116.4,39.9" sets longitude 116.4 and latitude
                                    // 39.9. Text that is not a number is caught by the Throwable
                                    // handler below.
                                    String[] temp = lngLatStr.split(",");
                                    if (temp != null && temp.length > 1) {
                                        inputBean.setLongitude(Double.valueOf(temp[0]));
                                        inputBean.setLatitude(Double.valueOf(temp[1]));
                                    }
                                }
                            }
                        } else {
                            //私有活动时的地址信息规整
                            value = StringUtils.replaceBlankAndNewLine(value);

                            inputBean.setAddress(value);
                        }
                        break;

                    case R.string.act_begin_tm_title:/*活动开始时间*/
                        // A null value leaves the time unset, and text that does not match the
                        // pattern throws a ParseException, which is logged.
                        if (value != null) {
                            Log.d(TAG, "getAdapterData: begin time:" + value);
                            inputBean.setBeginTime(DateUtil.stringToDate(value, "yyyy-MM-dd HH:mm:ss"));
                        }
                        break;

                    case R.string.act_end_tm_title:/*活动结束时间*/
                        if (value != null) {
                            Log.d(TAG, "getAdapterData: end time:" + value);
                            inputBean.setEndTime(DateUtil.stringToDate(value, "yyyy-MM-dd HH:mm:ss"));
                        }
                        break;

                    case R.string.new_act_calendar_remind_title:/*日程提醒*/
                        // A null or non-numeric detail is caught below and leaves the reminder
                        // unset. An id outside the eight options maps to type 0.
                        int titleResId = Integer.valueOf(value);
                        inputBean.setReminderOffsetType(reminderTypeResIdToType(titleResId));
                        break;

                    case R.string.new_act_repeatable_title:/*是否周期*/
                        inputBean.setRecurrenceType(Integer.valueOf(value).byteValue());
                        break;

                    case R.string.new_act_need_enroll_title:/*需要人主动报名*/
                    case R.string.new_act_need_enroll_title_simple:
                        // Any number above zero means true, so "1" is true and "0" is false. The
                        // result is also written back to the host, which seeds it on the next
                        // call.
                        inputBean.setNeedEnroll(Integer.valueOf(value) > 0);
                        thisActivity.setMbNeedEnroll(inputBean.getNeedEnroll());
                        break;

                    case R.string.new_act_max_num_title:/*活动限额*/
                        // An empty limit means no maximum, stored as 0, so the limit is cleared.
                        inputBean.setMaxCandidatee(TextUtils.isEmpty(value) ? 0 : Integer.valueOf(value));
                        // Written back to the host so the next call seeds the bean from it. Text
                        // that is not a number is caught below, and the seeded limit stays.
                        thisActivity.setMaxCandidatee(inputBean.getMaxCandidatee());
                        break;

                    case R.string.act_enrolled_tm_title:
                        // This depends on the begin time row having been handled earlier in the
                        // loop.
                        Date beginTime = inputBean.getBeginTime();
                        if (value != null) {
                            Log.d(TAG, "getAdapterData: enrolled end time:" + value);

                            if (!TextUtils.isEmpty(value)) {
                                boolean bFromList = true;
                                Date enrollEndTime = null;
                                // The presets resolve as begin time, begin −30 min, begin −60 min,
                                // begin −12 h, begin −24 h and end time. For example, with a begin
                                // time of 18:00 the third preset gives 17:00. Any other text is
                                // parsed as a full date-time string.
                                if (value.equals(getResources().getString(R.string.act_enroll_tm_end_type1))) {
                                    enrollEndTime = beginTime;
                                } else if (value.equals(getResources().getString(R.string.act_enroll_tm_end_type2))) {
                                    enrollEndTime = DateUtil.addMinutes(beginTime, -30);
                                } else if (value.equals(getResources().getString(R.string.act_enroll_tm_end_type3))) {
                                    enrollEndTime = DateUtil.addMinutes(beginTime, -60);
                                } else if (value.equals(getResources().getString(R.string.act_enroll_tm_end_type4))) {
                                    enrollEndTime = DateUtil.addHours(beginTime, -12);
                                } else if (value.equals(getResources().getString(R.string.act_enroll_tm_end_type5))) {
                                    enrollEndTime = DateUtil.addHours(beginTime, -24);
                                } else if (value.equals(getResources().getString(R.string.act_enroll_tm_end_type6))) {
                                    enrollEndTime = inputBean.getEndTime();
                                } else {
                                    bFromList = false;
                                }

                                if (bFromList) {
                                    inputBean.setAcceptingEndTime(enrollEndTime);
                                } else {
                                    inputBean.setAcceptingEndTime(DateUtil.stringToDate(value, "yyyy-MM-dd HH:mm:ss"));
                                }
                            }
                        }

                        //默认取开始时间
                        if (inputBean.getAcceptingEndTime() == null && beginTime != null) {
                            inputBean.setAcceptingEndTime(beginTime);
                        }
                        break;

                    case R.string.new_act_fee_title:/*费用*/
                        inputBean.setFeePay(value);
                        break;

                    case R.string.new_act_enroll_item_title:/*报名项目*/
                        inputBean.setEnrollItems(value);
                        break;

                    case R.string.new_act_advanced_title:/*高级配置*/
                        // The detail is a comma-separated list of option resource ids. The set
                        // removes repeats, and each known id adds its bit, so ids for the first
                        // and third options give 1 | 4 = 5. Unknown ids add nothing. A null or
                        // empty value leaves the seeded switches in place.
                        if(value != null && value.length() > 0){
                            Set<String> childSet = new HashSet<>(Arrays.asList(TextUtils.split(value, ",")));

                            byte retVal = 0;
                            for (String childKey : childSet) {
                                if (Integer.valueOf(childKey) == R.string.act_advanced_cfg_type1) {

                                    retVal |= 1;

                                } else if (Integer.valueOf(childKey) == R.string.act_advanced_cfg_type2) {

                                    retVal |= 2;

                                } else if (Integer.valueOf(childKey) == R.string.act_advanced_cfg_type3) {

                                    retVal |= 4;
                                }
                            }
                            inputBean.setSwitchesTag(retVal);

                            thisActivity.setSwitchesTag(retVal);
                        }
                        break;

                    case R.string.new_act_desc_title:/*活动简介*/
                        inputBean.setDesc(value);
                        break;

                    default:
                        break;
                }
            } catch (PropertyErrorException e) {
                Log.e(TAG, "getAdapterData: error:" + e.getMessage());
                e.printStackTrace();
            } catch (ParseException e) {
                Log.e(TAG, "getAdapterData: error:" + e.getMessage());
                e.printStackTrace();
            } catch (Throwable e) {
                //其它异常（如数值格式错误）时忽略该项
            }
        }

        //若为简单私有活动，则设置内部报名截止时间为结束时间（无结束时间时取开始时间）
        if(thisActivity.isSimplePrivateAct()){
            if(inputBean.getEndTime() != null) {
                inputBean.setAcceptingEndTime(inputBean.getEndTime());
            }
            else if(inputBean.getBeginTime() != null) {
                inputBean.setAcceptingEndTime(inputBean.getBeginTime());
            }
        }

        return inputBean;

    }

    /**
     * Maps reminder types 0–7 to calendar_remind_type1–8. Any other value is taken as type 0.
     */
    public int reminderTypeTypeToResId(byte reminderType) {

        int titleResId = 0;
        // Together with reminderTypeResIdToType this makes a round trip: type 3 becomes
        // calendar_remind_type4 here, and that id becomes 3 again there.
        switch (reminderType) {
            case 0:
                titleResId = R.string.calendar_remind_type1;
                break;
            case 1:
                titleResId = R.string.calendar_remind_type2;
                break;
            case 2:
                titleResId = R.string.calendar_remind_type3;
                break;
            case 3:
                titleResId = R.string.calendar_remind_type4;
                break;
            case 4:
                titleResId = R.string.calendar_remind_type5;
                break;
            case 5:
                titleResId = R.string.calendar_remind_type6;
                break;
            case 6:
                titleResId = R.string.calendar_remind_type7;
                break;
            case 7:
                titleResId = R.string.calendar_remind_type8;
                break;
            default:
                titleResId = R.string.calendar_remind_type1;
                break;
        }

        Log.d(TAG, "reminderTypeTypeToResId: type:" + reminderType + " resId:" + thisActivity.getString(titleResId));

        return titleResId;
    }

    /**
     * Inverse of reminderTypeTypeToResId. An id that is none of the eight options returns 0, the
     * same as the first option.
     */
    public byte reminderTypeResIdToType(int titleResId) {
        byte reminderType = 0;
        switch (titleResId) {
            case R.string.calendar_remind_type1:
                reminderType = 0;
                break;
            case R.string.calendar_remind_type2:
                reminderType = 1;
                break;
            case R.string.calendar_remind_type3:
                reminderType = 2;
                break;
            case R.string.calendar_remind_type4:
                reminderType = 3;
                break;
            case R.string.calendar_remind_type5:
                reminderType = 4;
                break;
            case R.string.calendar_remind_type6:
                reminderType = 5;
                break;
            case R.string.calendar_remind_type7:
                reminderType = 6;
                break;
            case R.string.calendar_remind_type8:
                reminderType = 7;
                break;
        }

        Log.d(TAG, "reminderTypeResIdToType: type:" + reminderType + " resId:" + thisActivity.getString(titleResId));

        return reminderType;

    }

    public void updateCoverImage(String newImageName, boolean refreshUI){
        // The new image is expected in the app's image directory. The existence check runs on the
        // path StringUtils.genMD5FilePath derives, but the adapter gets the plain path. If no file
        // is found, nothing changes.
        String imgStoreDir = FrameworkUtil.getAppInfoStorageImgDir();

        String newImageUrl = imgStoreDir + File.separator + newImageName;
        if (FrameworkUtil.fileIsExists(StringUtils.genMD5FilePath(newImageUrl))){
            mAdapter.updateCoverImage(newImageUrl, refreshUI);
        }
    }

    public void updateItemInAdapter(String tag, String value, boolean refreshUI){
        String itemTag = tag;
        // The address row gets no tag in fillDataList, so "address" is turned into the address
        // title's resource id written as a decimal string. Any other tag is passed on unchanged.
        if(tag.equals("address")) {
            itemTag = String.valueOf(R.string.new_act_address_title);
        }

        Log.d(TAG, "updateItemInAdapter: tag:" + tag + " value:" + value);
        mAdapter.updateItemDetailValue(itemTag, value, refreshUI);
    }

    /**
     * This and the following lifecycle overrides only log and call through to the superclass.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    public void onViewStateRestored(Bundle  savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d(TAG, "onViewStateRestored: ");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();

        // The adapter's image loader may be absent, so its cache is flushed only when the adapter
        // returns one.
        if(mAdapter.getmSimpleImgLoader() != null){
            mAdapter.getmSimpleImgLoader().flushCache();
        }
    }
}
