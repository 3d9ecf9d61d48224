/*
 * Drives a RecyclerView form for composing an activity, built from one mutable list of Row models
 * (cover image, dividers, plain, editable, parent, child and centered toggle rows).
 * getItemViewType maps each Row subclass to a number, onCreateViewHolder builds the matching
 * holder, and onBindViewHolder hands it to a per-kind handle method. Taps reach one click listener
 * per holder, which opens date and time dialogs, starts other activities for a result, or shows
 * the two-level type popup. Typed text reaches a TextWatcher that writes into the row through
 * updateItemDetailValue. Collapsible blocks (parent children, the "ShowMoreInfo" block and the
 * enroll block) are inserted into and removed from that same list by tag lookups, and changes are
 * posted on EventBus. setRows must run before any binding, because getItemCount reads the list.
 */
package com.privatro.weact.functions.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.privatro.weact.R;
import com.privatro.weact.bean.PubActTypeBean;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.common.network.volley.WEASimpleImageLoader;
import com.privatro.weact.framework.menu.TwoLevelsMenuView;
import com.privatro.weact.framework.utils.BitmapUtil;
import com.privatro.weact.functions.event.WEAActivityBusEvent;
import com.privatro.weact.functions.ui.activity.ActNewActivity;
import com.privatro.weact.functions.ui.activity.ChooseAreaInputAddressActivity;
import com.privatro.weact.functions.ui.activity.EnrollFeePayConfigActivity;
import com.privatro.weact.functions.ui.activity.EnrollItemsConfigActivity;
import com.privatro.weact.user.ui.activity.GroupFriendsActivity;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * The list held in rows is both the data model and the display order. Every expand or collapse
 * call inserts or removes entries in place and then reports the range, so any index held across
 * such a call can point at a different row afterwards.
 */
public class NewActBasicRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG = NewActBasicRecyclerAdapter.class.getSimpleName();
    private ActNewActivity mContext = null;
    private List<Row> rows;
    /**
     * Replaced in the constructor by 9/16 of the screen width and applied to the cover container
     * by VHCoverImage.
     */
    private int coverImgHeight = 100;
    /**
     * True only when the category passed to the constructor is 3. It decides which rows setRows
     * puts in the more-info block and which expand or collapse routine runs.
     */
    private boolean mbPubAct = false;
    /**
     * One Calendar shared by pickDate and pickTime. Each dialog resets it from the stored value,
     * or to now, before reading fields from it, so nothing carries over between dialogs.
     */
    private Calendar calendar = null;
    /**
     * Background for a selected tap-style child row. Unselected rows get a fresh drawable from
     * normalDrawbleId on each bind.
     */
    private Drawable selectedDrawble = null;
    /**
     * Scale type declared in the cover layout, read from the first cover holder. The empty-image
     * branch forces CENTER, so binding a real image restores this value.
     */
    private ScaleType mCoverImgScaleType;
    /**
     * Level-1 type names for the popup menu, filled by initData. The map below holds level-2 names
     * keyed by level-1 name, only for parents that have subtypes.
     */
    private ArrayList<String> mActTypesArr = new ArrayList<>();
    Map<String, List<String>> mTypesLevel2Map = new HashMap<>();
    private int mActCategory;
    /**
     * Set so that only the first cover holder records the layout's scale type.
     */
    private boolean bFirstLoadCoverImgView;
    /**
     * Current open state of the more-info block. Binds read it to choose between the first and
     * second icon of the toggle row.
     */
    private boolean bShowMoreInfo;
    /**
     * Remembered state of the enroll switch, starting true. expandOrCollapseEnrollRows updates it
     * only while bShowMoreInfo is true, so collapsing more info keeps it for the next expand.
     */
    private boolean bNeedEnroll;
    /**
     * Rebuilt by setRows as subsets of rows, holding the same Row objects. Expanding puts those
     * same instances back into rows, so edits made to them while hidden are kept.
     */
    private List<Row> moreInfoRows;
    private List<Row> enrollRows;
    private int normalDrawbleId;
    /**
     * Created on the first tap of the type row and reused afterwards. The type menu's select
     * listener does nothing while it is still null.
     */
    private PopupMenuInfoHelper actTypePopupMenu;
    /**
     * Built only when initData produced at least one level-1 name. It becomes the popup's content.
     */
    private TwoLevelsMenuView viewLeft;
    WEASimpleImageLoader mSimpleImgLoader;



    /**
     * Keeps the context only if it is an ActNewActivity. The screen-size lookup, drawable lookup,
     * initData and the menu all read mContext, so callers must pass that activity.
     */
    public NewActBasicRecyclerAdapter(Activity context, int category) {

        if (context instanceof ActNewActivity) {
            this.mContext = (ActNewActivity) context;
        }
        mActCategory = category;
        // Category 3 marks the public variant; every other value follows the private paths.
        mbPubAct = (mActCategory == 3);
        // 0.5625 is 9/16, giving a 16:9 cover. For example, a 1080 px wide screen gives (int)
        // 607.5 = 607 px.
        coverImgHeight = (int) (FrameworkUtil.getScreenWidthPx(mContext) * 0.5625);
        bFirstLoadCoverImgView = true;
        bShowMoreInfo = false;
        bNeedEnroll = true;
        int selectedId = R.drawable.choose_item_right;
        int normalId = R.drawable.menu_choose_level2_item_selector;
        selectedDrawble = ContextCompat.getDrawable(this.mContext, selectedId);
        normalDrawbleId = normalId;
        // today
        calendar = Calendar.getInstance();
        if(mSimpleImgLoader == null){
            mSimpleImgLoader = WEASimpleImageLoader.getInstance();
        }
        // Must run before the menu is built, because it fills mActTypesArr and mTypesLevel2Map,
        // which the menu reads.
        initData();
        if (mActTypesArr != null && mActTypesArr.size() > 0) {
            viewLeft = new TwoLevelsMenuView(mContext, 0, mActTypesArr, mTypesLevel2Map);
            // Asks the menu to report a level-1 name as the selected value too, not only level-2
            // picks.
            viewLeft.setOutValueWithLevel1(true);
            viewLeft.setOnSelectListener(new TwoLevelsMenuView.OnSelectListener() {
                @Override
                public void getValue(String showText) {
                    Log.d(TAG, "getValue: type:" + showText);
                    // A selection writes the chosen text into the new_act_type_title row and
                    // refreshes it. The change event is posted only if the text actually changed.
                    if(actTypePopupMenu != null){
                        // Closes the popup before writing, so the row refresh happens with the
                        // menu gone.
                        actTypePopupMenu.onCollapseBack();
                        // Rows tag themselves with the decimal text of their title resource id, so
                        // the type row is found by that same text.
                        boolean bChanged = updateItemDetailValue(String.valueOf(R.string.new_act_type_title), showText, true);
                        if(bChanged){
                            EventBus.getDefault().post(new WEAActivityBusEvent(
                                    WEAActivityBusEvent.Method.ACT_TYPE_UPDATED,
                                    1,
                                    "changed"
                            ));
                        }
                    }
                }

            });
        }
    }

    public List<Row> getRows() {
        return rows;
    }

    /**
     * Copies the caller's rows into the adapter's own list. After the first call it reuses the
     * same list object, so a list obtained from getRows stays current. It then sorts rows by tag
     * into moreInfoRows and enrollRows and closes the more-info block without notifying.
     */
    public void setRows(List<Row> rows) {
        Row row = null;
        if (this.rows == null) {
            this.rows = new ArrayList<>(rows);
        } else {
            this.rows.clear();
            for(Iterator<Row> iterator = rows.iterator(); iterator.hasNext(); ){
                row = iterator.next();
                this.rows.add(row);
            }
        }
        if(moreInfoRows == null){
            moreInfoRows = new ArrayList<Row>();
        }
        if(enrollRows == null){
            enrollRows = new ArrayList<Row>();
        }
        moreInfoRows.clear();
        enrollRows.clear();
        // Tags that parse as numbers are title resource ids. Other tags ("img0", "sdivider",
        // "ShowMoreInfo", "calendarRemind") skip the switch. Every shown Row constructor sets a
        // tag, so the equals call below has a value.
        for (int i = 0; i < rows.size(); i++) {
            row = this.rows.get(i);
            if (StringUtils.isNumberic(row.getTag())) {
                int titleId = Integer.valueOf(row.getTag());
                switch (titleId) {
                    case R.string.new_act_fee_title:
                    case R.string.new_act_enroll_item_title:
                    case R.string.new_act_max_num_title:
                    case R.string.act_enrolled_tm_title:
                    // These five rows make up the enroll block. In the public variant they also
                    // belong to the more-info block, which then holds them plus the calendarRemind
                    // row, in list order.
                    case R.string.new_act_advanced_title: {
                        enrollRows.add(row);
                        if(mbPubAct){
                            moreInfoRows.add(row);
                        }
                        break;
                    }
                    // In the private variant the switch row goes into more info, and the enroll
                    // rows open under it through expandOrCollapseEnrollRows.
                    case R.string.new_act_need_enroll_title: {
                        if(!mbPubAct){
                            moreInfoRows.add(row);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }else if (row.getTag().equals("calendarRemind")) {
                moreInfoRows.add(row);
            }
        }
        // Starts collapsed. The removal offsets assume the caller placed the more-info rows, in
        // list order, right after the ShowMoreInfo row. In the private variant they also assume
        // the enroll rows sit directly under the switch, because bNeedEnroll starts true.
        expandOrCollapseMoreInfoRows(false, false);
    }

    /**
     * Loads level-1 types from the activity's manager and, for each name, its subtypes looked up
     * by that name. A null level-1 result yields one placeholder entry. An empty one leaves the
     * list empty, so the constructor builds no menu.
     */
    public void initData() {
        List<PubActTypeBean> level1Beans = mContext.getmActMgr().findActTypesByLevel((byte) 1);
        if (level1Beans != null) {
            for (PubActTypeBean bean : level1Beans) {
                String name = bean.getName();
                mActTypesArr.add(name);
                List<PubActTypeBean> level2Beans = mContext.getmActMgr().findSubActTypesByParentName(name);
                // Level-1 entries with no subtypes get no map entry.
                if (level2Beans != null && level2Beans.size() != 0) {
                    List<String> nameList = new ArrayList<>();
                    for (PubActTypeBean bean2 : level2Beans) {
                        nameList.add(bean2.getName());
                    }
                    mTypesLevel2Map.put(name, nameList);
                }
            }
        } else {
            mActTypesArr.add("暂无类别");
        }
    }

    public WEASimpleImageLoader getmSimpleImgLoader() {
        return mSimpleImgLoader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: viewType:" + viewType);
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_act_cover_img, parent, false);
                viewHolder = new VHCoverImage(v);
                break;
            }
            case 2: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmn_edit_title_detail_button_rlyt, parent, false);
                // The shared title/detail layout is sized per kind: parent rows wrap their
                // content, and the other kinds that use it fill the width.
                v.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                viewHolder = new VHParentItem(v, new MyCustomEditTextClickListener());
                break;
            }
            case 3: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmn_edit_title_detail_button_rlyt, parent, false);
                v.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

                viewHolder = new VHNormalItem(v, new MyCustomEditTextClickListener());
                break;
            }
            case 4: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_act_down_child_item, parent, false);
                viewHolder = new VHChildItem(v);
                break;
            }
            case 5: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmn_list_section_divider, parent, false);
                viewHolder = new VHSectionDivider(v);
                break;
            }
            case 6: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmn_edit_title_detail_button_rlyt, parent, false);
                v.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

                viewHolder = new VHNormalEditItem(v, new MyCustomEditTextInputListener());
                break;
            }
            case 7: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmn_edit_title_detail_button_rlyt, parent, false);
                v.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

                viewHolder = new VHParentEditItem(v, new MyCustomEditTextInputListener());
                break;
            }
            case 8: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmn_button_title_rlyt, parent, false);
                v.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

                viewHolder = new VHNormalCenterItem(v, new MyCustomEditTextClickListener());
                break;
            }
            default: {
                // An unknown type leaves viewHolder null, and null is returned after this log.
                Log.e(TAG, "onCreateViewHolder: invalid the view type - " + viewType);
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: pos:" + position);

        // The holder classes are unrelated subclasses of ViewHolder, so each instanceof branch
        // matches exactly one kind whatever the order.
        if (holder instanceof VHCoverImage) {
            CoverImgRow item = (CoverImgRow) getItem(position);
            VHCoverImage vhCoverImage = (VHCoverImage) holder;
            String imgUrl = item.getImgUrl();
            Log.d(TAG, "onBindViewHolder: imgUrl:" + imgUrl);
            // With no image URL, the add icon is shown centred in place of a cover.
            if (TextUtils.isEmpty(item.imgUrl)) {
                vhCoverImage.coverImgView.setScaleType(ScaleType.CENTER);
                vhCoverImage.coverImgView.setImageResource(R.drawable.act_add_icon_bg200);
            } else {
                // Clears any bitmap left from an earlier bind of this reused holder, so the old
                // picture does not show while the new one loads.
                vhCoverImage.coverImgView.setImageDrawable(null);
                vhCoverImage.coverImgView.setImageBitmap(null);

                vhCoverImage.coverImgView.setScaleType(mCoverImgScaleType);
                // The hint is hidden once an image exists; no bind shown here makes it visible
                // again.
                if (vhCoverImage.hintTv != null && vhCoverImage.hintTv.getVisibility() == View.VISIBLE) {
                    vhCoverImage.hintTv.setVisibility(View.GONE);
                }
                // URLs containing "http:" or "https:" go through the Volley image loader; anything
                // else is taken as a local path.
                if (imgUrl.contains("http:") || imgUrl.contains("https:")) {
                    // imgUpdated is set by updateCoverImage. Invalidating drops the cached image
                    // for this URL, so new content under the same address is fetched again.
                    if(item.isImgUpdated()){
                        // invalidate the imgLoader to update the image content
                        mContext.getmImageLoader().invalidate(imgUrl, vhCoverImage.coverImgView);
                    }
                    // Volley's listener shows the first drawable while loading and the second if
                    // the request fails.
                    mContext.getmImageLoader().get(imgUrl,
                            ImageLoader.getImageListener(vhCoverImage.coverImgView,
                                    R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01));

                } else {
                    String url = item.getImgUrl();
                    // A local value is mapped to a cache file path by genMD5FilePath and decoded
                    // down to about 1024x576, the same 16:9 ratio as the cover.
                    Bitmap imgMap = BitmapUtil.decodeSampledBitmapFromFile(StringUtils.genMD5FilePath(url), 1024, 576, null);
                    vhCoverImage.coverImgView.setImageBitmap(imgMap);
                }
            }
        } else if (holder instanceof VHNormalItem) {
            VHNormalItem vhItem = (VHNormalItem) holder;
            handleNormalItem(position, vhItem);
        } else if (holder instanceof VHNormalEditItem) {
            VHNormalEditItem vhItem = (VHNormalEditItem) holder;
            handleNormalEditItem(position, vhItem);
        } else if (holder instanceof VHNormalCenterItem) {
            VHNormalCenterItem vhItem = (VHNormalCenterItem) holder;
            handleNormalCenterItem(position, vhItem);
        } else if (holder instanceof VHParentItem) {
            VHParentItem vhItem = (VHParentItem) holder;
            handleParentItem(position, vhItem);
        } else if (holder instanceof VHParentEditItem) {
            VHParentEditItem vhItem = (VHParentEditItem) holder;
            handleParentEditItem(position, vhItem);
        } else if (holder instanceof VHChildItem) {
            final ChildItem item = (ChildItem) getItem(position);
            VHChildItem vhItem = (VHChildItem) holder;
            // The selection is captured at bind time. The tap handler inverts this captured value,
            // so the row must be bound again before a second tap sees the new state.
            final boolean selected = item.isSelected();
            vhItem.titleTV.setText(item.titleResId);
            if (item.withTagIcon) {
                Log.d(TAG, "onBindViewHolder: show icon");
                if (vhItem.switchBtn.getVisibility() != View.VISIBLE) {
                    vhItem.switchBtn.setVisibility(View.VISIBLE);
                }
            }else{
                if (vhItem.switchBtn.getVisibility() == View.VISIBLE) {
                    vhItem.switchBtn.setVisibility(View.GONE);
                }
            }
            // Switch-style children toggle without exclusivity or collapse, so
            // updateChildItemValue keeps the parent's comma-joined detail in step.
            if (item.withTagIcon) {
                vhItem.titleTV.setOnClickListener(null);
                // The listener is cleared before setChecked, so restoring the state of a reused
                // holder does not fire the previous row's handler.
                vhItem.switchBtn.setOnCheckedChangeListener(null);
                vhItem.switchBtn.setChecked(item.isSelected());
                vhItem.switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        Log.d(TAG, "onCheckedChanged: checked:" + isChecked);
                        updateChildItemValue(item, isChecked,false,false);
                        EventBus.getDefault().post(new WEAActivityBusEvent(
                                WEAActivityBusEvent.Method.ACT_TITLE_UPDATED,
                                1,
                                "changed"
                        ));
                    }
                });
            } else {
                // Tap-style children show selection by background: the selected drawable when set
                // and selected, otherwise the normal selector.
                if (null != selectedDrawble) {
                    if (selected) {
                        vhItem.titleTV.setBackground(selectedDrawble);
                    } else {
                        vhItem.titleTV.setBackground(ContextCompat.getDrawable(mContext, normalDrawbleId));
                    }
                }else {
                    vhItem.titleTV.setBackground(ContextCompat.getDrawable(mContext, normalDrawbleId));
                }
                vhItem.titleTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "onClick: child item:" + mContext.getResources().getString(item.titleResId) + " selected:" + selected);
                        boolean z = !selected;
                        // Exclusive and collapsing: siblings are cleared, this child is selected,
                        // and removeChildrenRowsOfParent writes the parent's detail and closes the
                        // list.
                        updateChildItemValue(item,z, true,true);
                        EventBus.getDefault().post(new WEAActivityBusEvent(
                                WEAActivityBusEvent.Method.ACT_TITLE_UPDATED,
                                1,
                                "changed"
                        ));
                    }
                });
            }

        }
    }

    /**
     * Gives the centered row its title and click target. Only a row tagged "ShowMoreInfo" also
     * gets the toggle icon and its own handlers. Those replace the title's click listener set by
     * the holder; the whole-row listener is left in place.
     */
    private void handleNormalCenterItem(int position, VHNormalCenterItem vhItem) {
        Row row = getItem(position);
        if(row == null || !(row instanceof NormalCenterItem)){
            return ;
        }

        final NormalCenterItem item = (NormalCenterItem) row;

        String detailVal = item.getDetail();

        Log.d(TAG, "onBindViewHolder: handleNormalItem, pos:" + position + " detail:" + detailVal + " tag:" + item.getTag());
        vhItem.titleTV.setText(item.titleResId);
        // Stores the row's tag and input type in this holder's shared listener, so a later tap
        // acts on the row bound now.
        vhItem.myCustomETClickListener.updatePosition(position, item.getTag(), item.getInputType());
        String tag = item.getTag();
        if (!StringUtils.isNull(tag) && tag.equals("ShowMoreInfo") ) {
            final ImageView itemImgView = vhItem.iconImageV;
            final TextView  titleTV = vhItem.titleTV;
            if (item.getRightTagIcon() != null) {
                vhItem.iconImageV.setVisibility(View.VISIBLE);
                vhItem.iconImageV.setBackgroundColor(0);
                vhItem.iconImageV.setScaleType(ScaleType.CENTER);
                // The second icon stands for the open state and the first for closed.
                if (bShowMoreInfo) {
                    vhItem.iconImageV.setImageDrawable(item.getRight2TagIcon());
                } else {
                    vhItem.iconImageV.setImageDrawable(item.getRightTagIcon());
                }
            }
            vhItem.llyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreInfoRow(itemImgView, titleTV, item);
                }
            });
            vhItem.titleTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreInfoRow(itemImgView, titleTV, item);
                }
            });
            vhItem.iconImageV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreInfoRow(itemImgView, titleTV, item);
                }
            });
        }
    }

    /**
     * Sets the icon and title for the state about to be entered, straight on the views, then flips
     * the block. From closed it shows the second icon and title2; from open, the first icon and
     * the base title.
     */
    private void onMoreInfoRow(ImageView itemImgView, TextView  titleTV, NormalCenterItem item) {
        IconicsDrawable icon;
        int titleId;
        if (!bShowMoreInfo) {
            icon = item.getRight2TagIcon();
            titleId = item.getTitle2ResId();
        } else {
            icon = item.getRightTagIcon();
            titleId = item.titleResId;
        }
        itemImgView.setImageDrawable(icon);
        titleTV.setText(titleId);
        expandOrCollapseMoreInfoRows(!bShowMoreInfo, true);
    }

    /**
     * Resets everything a reused holder may carry (text, hint, switch, icon, input type) and then
     * configures it by title id. The field is kept non-focusable so taps reach the click listener
     * instead of raising a keyboard.
     */
    private void handleNormalItem(int position, VHNormalItem vhItem) {
        Row row = getItem(position);
        if(row == null || !(row instanceof NormalItem)){
            return ;
        }
        final NormalItem item = (NormalItem) row;
        String detailVal = item.getDetail();

        Log.d(TAG, "onBindViewHolder: handleNormalItem, pos:" + position + " detail:" + detailVal + " tag:" + item.getTag());
        vhItem.titleTV.setText(item.titleResId);
        vhItem.contentET.setFocusable(false);
        vhItem.contentET.setEnabled(true);
        vhItem.myCustomETClickListener.updatePosition(position, item.getTag(),item.getInputType());
        vhItem.contentET.setText("");
        // A zero placeholder id means no hint, so the hint is cleared rather than kept from a
        // previous row.
        if(item.placeHolderResId != 0){
            vhItem.contentET.setHint(item.placeHolderResId);
        }else{
            vhItem.contentET.setHint("");
        }
        if (vhItem.switchBtn.getVisibility() == View.VISIBLE) {
            vhItem.switchBtn.setVisibility(View.GONE);
        }
        if (vhItem.iconImageV.getVisibility() == View.VISIBLE) {
            vhItem.iconImageV.setVisibility(View.GONE);
        }
        vhItem.contentET.setInputType(InputType.TYPE_CLASS_TEXT);
        // The switch is keyed on the title resource id. Unlisted ids keep the empty,
        // single-purpose state set above.
        switch (item.titleResId) {
            case R.string.new_act_type_title:{
                vhItem.contentET.setText(detailVal);
                vhItem.contentET.setInputType(InputType.TYPE_CLASS_TEXT);
                vhItem.contentET.setSingleLine(true);
                break;
            }
            case R.string.new_act_address_title:{
                vhItem.contentET.setFocusable(false);
                vhItem.contentET.setEnabled(true);
                vhItem.contentET.setText(detailVal);
                vhItem.contentET.setInputType(InputType.TYPE_CLASS_TEXT);
                vhItem.contentET.setSingleLine(false);

                if (item.getRightTagIcon() != null) {
                    vhItem.iconImageV.setVisibility(View.VISIBLE);
                    vhItem.iconImageV.setBackgroundColor(0);
                    vhItem.iconImageV.setScaleType(ScaleType.CENTER);
                    vhItem.iconImageV.setImageDrawable(item.getRightTagIcon());
                }
                break;
            }
            case R.string.new_act_fee_title:{
                vhItem.contentET.setFocusable(false);
                vhItem.contentET.setEnabled(true);
                vhItem.contentET.setText(detailVal);
                // The number input type only affects how the value is shown: the field is not
                // focusable, and edits happen in the fee activity.
                vhItem.contentET.setInputType(InputType.TYPE_CLASS_NUMBER);
                vhItem.contentET.setSingleLine(true);

                if (item.getRightTagIcon() != null) {
                    vhItem.iconImageV.setVisibility(View.VISIBLE);
                    vhItem.iconImageV.setBackgroundColor(0);
                    vhItem.iconImageV.setScaleType(ScaleType.CENTER);
                    vhItem.iconImageV.setImageDrawable(item.getRightTagIcon());
                }
                break;
            }
            case R.string.new_act_enroll_item_title:{
                vhItem.contentET.setFocusable(false);
                vhItem.contentET.setEnabled(true);
                vhItem.contentET.setText(detailVal);
                vhItem.contentET.setInputType(InputType.TYPE_CLASS_TEXT);
                vhItem.contentET.setSingleLine(true);

                if (item.getRightTagIcon() != null) {
                    vhItem.iconImageV.setVisibility(View.VISIBLE);
                    vhItem.iconImageV.setBackgroundColor(0);
                    vhItem.iconImageV.setScaleType(ScaleType.CENTER);
                    vhItem.iconImageV.setImageDrawable(item.getRightTagIcon());
                }
                break;
            }
            case R.string.new_act_inviting_title:
            case R.string.new_act_priv_inviting_title:{
                vhItem.contentET.setFocusable(false);
                vhItem.contentET.setEnabled(true);
                vhItem.contentET.setText(detailVal);
                vhItem.contentET.setInputType(InputType.TYPE_CLASS_TEXT);
                vhItem.contentET.setSingleLine(true);

                if (item.getRightTagIcon() != null) {
                    vhItem.iconImageV.setVisibility(View.VISIBLE);
                    vhItem.iconImageV.setBackgroundColor(0);
                    vhItem.iconImageV.setScaleType(ScaleType.CENTER);
                    vhItem.iconImageV.setImageDrawable(item.getRightTagIcon());
                }
                break;
            }
            // Times are stored as "yyyy-MM-dd HH:mm:ss" and shown through DateUtil's recent-days
            // format. If parsing fails, detailText keeps the raw value, and the finally block
            // still displays it.
            case R.string.act_begin_tm_title:{
                vhItem.contentET.setFocusable(false);
                vhItem.contentET.setEnabled(true);
                vhItem.contentET.setInputType(InputType.TYPE_CLASS_TEXT);
                vhItem.contentET.setSingleLine(true);
                String detailText = detailVal;
                try {
                    detailText = DateUtil.outputDateStingWithRecentThreeDays(DateUtil.stringToDate(detailText, "yyyy-MM-dd HH:mm:ss"), true, true, false);
                } catch (PropertyErrorException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }finally {
                    vhItem.contentET.setText(detailText);
                }

                break;
            }
            case R.string.act_end_tm_title:{
                vhItem.contentET.setFocusable(false);
                vhItem.contentET.setEnabled(true);
                vhItem.contentET.setInputType(InputType.TYPE_CLASS_TEXT);
                vhItem.contentET.setSingleLine(true);
                String detailText = detailVal;
                try {
                    detailText = DateUtil.outputDateStingWithRecentThreeDays(DateUtil.stringToDate(detailText, "yyyy-MM-dd HH:mm:ss"), true, true, false);
                } catch (PropertyErrorException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }finally {
                    vhItem.contentET.setText(detailText);
                }
                break;
            }
            // Both switch titles share this branch. Narrowing the content field to wrap_content
            // leaves room for the switch.
            case R.string.new_act_need_enroll_title_simple:
            case R.string.new_act_need_enroll_title:{
                vhItem.contentET.setFocusable(false);
                vhItem.contentET.setEnabled(true);
                vhItem.contentET.setText("");
                vhItem.contentET.setInputType(InputType.TYPE_CLASS_TEXT);
                vhItem.contentET.setSingleLine(true);
                ViewGroup.LayoutParams lp = vhItem.contentET.getLayoutParams();
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                vhItem.contentET.setLayoutParams(lp);
                if (vhItem.switchBtn.getVisibility() != View.VISIBLE) {
                    vhItem.switchBtn.setVisibility(View.VISIBLE);
                }
                String checkedVal = detailVal;// "0" -> false, "1" -> true
                if (checkedVal.equals("1")) {
                    vhItem.switchBtn.setChecked(true);
                } else {
                    vhItem.switchBtn.setChecked(false);
                }
                // A toggle goes to expandOrCollapseEnrollRows, which stores "1" or "0" in this row
                // and, outside the simple private variant, opens or closes the enroll rows below.
                vhItem.switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        expandOrCollapseEnrollRows(isChecked, true);
                    }
                });
                break;
            }
            // Behaves like the centered ShowMoreInfo row, except that the click target is the
            // content field and only the icon is swapped, not the title.
            case R.string.new_act_show_more_title: {
                vhItem.contentET.setFocusable(false);
                vhItem.contentET.setEnabled(true);
                vhItem.contentET.setText("");
                vhItem.contentET.setInputType(InputType.TYPE_CLASS_TEXT);
                vhItem.contentET.setSingleLine(true);
                ViewGroup.LayoutParams lp = vhItem.contentET.getLayoutParams();
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                vhItem.contentET.setLayoutParams(lp);

                final ImageView itemImgView = vhItem.iconImageV;
                if (item.getRightTagIcon() != null) {
                    vhItem.iconImageV.setVisibility(View.VISIBLE);
                    vhItem.iconImageV.setBackgroundColor(0);
                    vhItem.iconImageV.setScaleType(ScaleType.CENTER);
                    if (bShowMoreInfo) {
                        vhItem.iconImageV.setImageDrawable(item.getRight2TagIcon());
                    } else {
                        vhItem.iconImageV.setImageDrawable(item.getRightTagIcon());
                    }
                }
                vhItem.contentET.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!bShowMoreInfo) {
                            itemImgView.setImageDrawable(item.getRight2TagIcon());
                        } else {
                            itemImgView.setImageDrawable(item.getRightTagIcon());
                        }
                        expandOrCollapseMoreInfoRows(!bShowMoreInfo, true);
                    }
                });
                break;
            }
            default:{
                break;
            }
        }

    }

    /**
     * Binds an editable row. Reused state is reset first, and the emoji check is turned off by
     * clearing the watcher's EditText. Only the topic branch turns it back on.
     */
    private void handleNormalEditItem(int position, VHNormalEditItem vhItem) {
        Row row = getItem(position);
        if(row == null || !(row instanceof NormalEditItem)){
            return ;
        }
        final NormalEditItem item = (NormalEditItem) row;
        String detailVal = item.getDetail();

        Log.d(TAG, "onBindViewHolder: handleNormalEditItem, pos:" + position + " detail:" + detailVal + " tag:" + item.getTag());
        vhItem.titleTV.setText(item.titleResId);
        vhItem.myCustomETInputListener.setOnChanged(true);
        vhItem.contentET.setFocusable(true);
        vhItem.contentET.setEnabled(true);
        // Must run before any setText below. The permanently attached watcher fires on setText and
        // writes the text under the stored tag, so a stale tag would overwrite the previous row's
        // value.
        vhItem.myCustomETInputListener.updatePosition(position, item.getTag());
        vhItem.myCustomETInputListener.setmEditText(null);
        if(item.placeHolderResId != 0){
            vhItem.contentET.setHint(item.placeHolderResId);
        }else{
            vhItem.contentET.setHint("");
        }
        if (vhItem.switchBtn.getVisibility() == View.VISIBLE) {
            vhItem.switchBtn.setVisibility(View.GONE);
        }
        if (vhItem.iconImageV.getVisibility() == View.VISIBLE) {
            vhItem.iconImageV.setVisibility(View.GONE);
        }
        vhItem.contentET.setInputType(InputType.TYPE_CLASS_TEXT);
        switch (item.titleResId) {
            // A positive maxLength adds a length filter. The DigitsKeyListener then limits typed
            // input to digits.
            case R.string.new_act_max_num_title:{
                int maxLen = item.getMaxLength();
                if(maxLen > 0) {
                    vhItem.contentET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
                }
                vhItem.contentET.setText(detailVal);
                DigitsKeyListener listener = new DigitsKeyListener();

                vhItem.contentET.setKeyListener(listener);
                vhItem.contentET.setSingleLine(true);
                break;
            }
            // Passing the EditText turns on the watcher's emoji check for the topic. It is set
            // after setText, so the initial value is not checked.
            case R.string.new_act_topic_title:{
                int maxLen = item.getMaxLength();
                if(maxLen > 0){
                    vhItem.contentET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
                }
                vhItem.contentET.setText(detailVal);
                vhItem.contentET.setInputType(InputType.TYPE_CLASS_TEXT);
                vhItem.contentET.setImeOptions(EditorInfo.IME_ACTION_DONE);
                vhItem.contentET.setSingleLine(false);

                vhItem.myCustomETInputListener.setmEditText(vhItem.contentET);
                vhItem.myCustomETInputListener.setSupportEmoji(false);
                break;
            }
            case R.string.new_act_desc_title:{
                int maxLen = item.getMaxLength();
                if(maxLen > 0) {
                    vhItem.contentET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
                }
                vhItem.contentET.setText(detailVal);
                vhItem.contentET.setInputType(InputType.TYPE_CLASS_TEXT);
                vhItem.contentET.setSingleLine(false);

                break;
            }
            default:{
                // Unlisted titles show empty text. Through the watcher this also stores an empty
                // detail under the row's tag.
                vhItem.contentET.setText("");
                break;
            }
        }
    }

    /**
     * Binds a non-edit parent. Date-time rows are reformatted for display, and the detail is
     * hidden when showDetail is off. The arrow reflects the expanded flag and is tapped to toggle
     * the children. It is made invisible when there are no children.
     */
    private void handleParentItem(int position, VHParentItem vhItem) {
        Row row = getItem(position);
        if(row == null || !(row instanceof ParentItem)){
            return ;
        }
        final ParentItem item = (ParentItem) row;
        vhItem.titleTV.setText(item.titleResId);
        vhItem.contentET.setFocusable(false);
        vhItem.contentET.setEnabled(true);
        vhItem.myCustomETClickListener.updatePosition(position, item.getTag(), item.getInputType());
        String hint = "";
        if(item.placeHolderResId > 0){
            hint = mContext.getResources().getString(item.placeHolderResId);
        }
        String detailText = item.getDetail();
        // Only rows whose input type is TYPE_CLASS_DATETIME are reformatted. A parse failure logs
        // and leaves the raw stored text.
        if(item.getInputType() == InputType.TYPE_CLASS_DATETIME){
            Log.d(TAG, "onBindViewHolder: date time field here, pos:" + position);
            try {
                Log.d(TAG, "onBindViewHolder: detailText:" + detailText);
                detailText = DateUtil.outputDateStingWithRecentThreeDays(DateUtil.stringToDate(detailText, "yyyy-MM-dd HH:mm:ss"),
                        true, true, false);
            } catch (PropertyErrorException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        if(!item.showDetail){
            // INVISIBLE keeps the field's space, so the title does not shift.
            vhItem.contentET.setVisibility(View.INVISIBLE);
        }else{
            if(vhItem.contentET.getVisibility() != View.VISIBLE){
                vhItem.contentET.setVisibility(View.VISIBLE);
            }
            // The calendarRemind parent stores a child title resource id as text (see
            // removeChildrenRowsOfParent), so it is turned back into that string for display.
            if(item.getTag() != null && item.getTag().equals("calendarRemind")){
                Log.d(TAG, "onBindViewHolder: calendar reminder detail:" + detailText);
                if(detailText != null && detailText.length() > 0) {
                    detailText = mContext.getString(Integer.valueOf(detailText));
                }
            }
            vhItem.contentET.setText(detailText);
        }
        Log.d(TAG, "onBindViewHolder: parent item:" + mContext.getResources().getString(item.titleResId)
                + " detail:" + detailText
                + " hint:" + hint);
        if(item.placeHolderResId != 0){
            vhItem.contentET.setHint(item.placeHolderResId);
        }else{
            vhItem.contentET.setHint("");
        }
        // A holder whose icon is not visible (new, or hidden by a childless row) always starts
        // with the down arrow. Otherwise up means expanded and down means collapsed.
        if (vhItem.iconImageV.getVisibility() != View.VISIBLE) {
            IconicsDrawable mDownTagIcon = new IconicsDrawable(mContext)
                    .icon(FontAwesome.Icon.faw_angle_down)
                    .color(ContextCompat.getColor(mContext, R.color.text_black))
                    .sizeDp(16);

            vhItem.iconImageV.setVisibility(View.VISIBLE);
            vhItem.iconImageV.setBackgroundColor(0);
            vhItem.iconImageV.setScaleType(ScaleType.CENTER);
            vhItem.iconImageV.setImageDrawable(mDownTagIcon);
        } else {
            if (item.isExpanded()) {
                IconicsDrawable mDownTagIcon = new IconicsDrawable(mContext)
                        .icon(FontAwesome.Icon.faw_angle_up)
                        .color(ContextCompat.getColor(mContext, R.color.text_black))
                        .sizeDp(16);
                vhItem.iconImageV.setImageDrawable(mDownTagIcon);
            } else {
                IconicsDrawable mDownTagIcon = new IconicsDrawable(mContext)
                        .icon(FontAwesome.Icon.faw_angle_down)
                        .color(ContextCompat.getColor(mContext, R.color.text_black))
                        .sizeDp(16);

                vhItem.iconImageV.setImageDrawable(mDownTagIcon);
            }
        }
        vhItem.iconImageV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The index is looked up again at tap time, because inserts and removals since
                // this bind may have moved the row.
                int pos = rows.indexOf(item);
                expandOrCollapseParentHolder(item, pos);
            }
        });
        int childrenCount = 0;
        if (item.getChildItemList() != null) {
            childrenCount = item.getChildItemList().size();
        }
        // Childless parents keep the icon's space but hide it, so tapping it is not possible.
        if (childrenCount == 0) {
            vhItem.iconImageV.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same as handleParentItem for an editable parent, except that the detail is typed.
     * updatePosition runs before setText for the same reason as in handleNormalEditItem. The arrow
     * stays visible even without children.
     */
    private void handleParentEditItem(int position, VHParentEditItem vhItem) {
        Row row = getItem(position);
        if(row == null || !(row instanceof ParentEditItem)){
            return ;
        }
        final ParentEditItem item = (ParentEditItem) row;
        vhItem.titleTV.setText(item.titleResId);
        vhItem.contentET.setFocusable(true);
        vhItem.contentET.setEnabled(true);
        vhItem.myCustomETInputListener.setOnChanged(true);
        vhItem.myCustomETInputListener.updatePosition(position, item.getTag());
        String hint = "";
        if(item.placeHolderResId > 0){
            hint = mContext.getResources().getString(item.placeHolderResId);
        }
        String detailText = item.getDetail();
        Log.d(TAG, "onBindViewHolder: parent item:" + mContext.getResources().getString(item.titleResId)
                + " detail:" + detailText
                + " hint:" + hint);
        vhItem.contentET.setText(detailText);
        if(item.placeHolderResId != 0){
            vhItem.contentET.setHint(item.placeHolderResId);
        }else{
            vhItem.contentET.setHint("");
        }
        if (vhItem.iconImageV.getVisibility() != View.VISIBLE) {
            IconicsDrawable mDownTagIcon = new IconicsDrawable(mContext)
                    .icon(FontAwesome.Icon.faw_angle_down)
                    .color(ContextCompat.getColor(mContext, R.color.text_black))
                    .sizeDp(16);

            vhItem.iconImageV.setVisibility(View.VISIBLE);
            vhItem.iconImageV.setBackgroundColor(0);
            vhItem.iconImageV.setScaleType(ScaleType.CENTER);
            vhItem.iconImageV.setImageDrawable(mDownTagIcon);
        } else {
            if (item.isExpanded()) {
                IconicsDrawable mDownTagIcon = new IconicsDrawable(mContext)
                        .icon(FontAwesome.Icon.faw_angle_up)
                        .color(ContextCompat.getColor(mContext, R.color.text_black))
                        .sizeDp(16);
                vhItem.iconImageV.setImageDrawable(mDownTagIcon);
            } else {
                IconicsDrawable mDownTagIcon = new IconicsDrawable(mContext)
                        .icon(FontAwesome.Icon.faw_angle_down)
                        .color(ContextCompat.getColor(mContext, R.color.text_black))
                        .sizeDp(16);

                vhItem.iconImageV.setImageDrawable(mDownTagIcon);
            }
        }
        vhItem.iconImageV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int pos = rows.indexOf(item);
                expandOrCollapseParentHolder(item, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // rows is null until setRows has run, so the adapter must not be attached before then.
        return rows.size();
    }


    public Row getItem(int position) {
        final Row item = rows.get(position);
        return item;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever rows are inserted or removed above.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The two parent subclasses are told apart by class. A plain ParentItem that is neither of
        // them matches no check and keeps -1, which onCreateViewHolder does not handle.
        int type = -1;
        if (rows.get(position) instanceof CoverImgRow)
            type = 1;
        else if (rows.get(position) instanceof SectionDividerRow)
            type = 5;
        else if (rows.get(position) instanceof ParentNoEditItem)
            type = 2;
        else if (rows.get(position) instanceof NormalItem)
            type = 3;
        else if (rows.get(position) instanceof NormalEditItem)
            type = 6;
        else if (rows.get(position) instanceof NormalCenterItem)
            type = 8;
        else if (rows.get(position) instanceof ParentEditItem)
            type = 7;
        else if (rows.get(position) instanceof ChildItem)
            type = 4;
        return type;
    }

    /**
     *
     * @param itemTag
     * @param inputValue
     * @param refreshUI so to update data to UI or not
     * @return  true if data have been really changed
     */
    public boolean updateItemDetailValue(String itemTag, String inputValue, boolean refreshUI){
        // Updates the first row whose tag matches. A change is reported when the old value was
        // non-empty and differs (so "a" to null counts), or was empty and the new one is not. For
        // example, "" to "" or null to "" is no change. The value is stored either way.
        if(itemTag != null) {
            int index = -1;
            boolean z = false;
            Log.d(TAG, "updateItemDetailValue: tag:" + itemTag + " newV:" + inputValue );
            for (int i = 0; i < rows.size(); i++) {
                z = false;
                Row row = rows.get(i);
                if (itemTag.equals(row.getTag())) {
                    String oldValue;
                    boolean bChanged = false;
                    if (row instanceof NormalItem) {
                        oldValue = ((NormalItem) row).getDetail();
                        if (!TextUtils.isEmpty(oldValue) && !oldValue.equals(inputValue)) {
                            bChanged = true;
                        } else if (TextUtils.isEmpty(oldValue) && !TextUtils.isEmpty(inputValue)) {
                            bChanged = true;
                        }
                        ((NormalItem) row).setDetail(inputValue);
                    } else if (row instanceof NormalEditItem) {
                        oldValue = ((NormalEditItem) row).getDetail();
                        if (!TextUtils.isEmpty(oldValue) && !oldValue.equals(inputValue)) {
                            bChanged = true;
                        } else if (TextUtils.isEmpty(oldValue) && !TextUtils.isEmpty(inputValue)) {
                            bChanged = true;
                        }
                        ((NormalEditItem) row).setDetail(inputValue);
                    } else if (row instanceof ParentItem) {
                        oldValue = ((ParentItem) row).getDetail();
                        if (!TextUtils.isEmpty(oldValue) && !oldValue.equals(inputValue)) {
                            bChanged = true;
                        } else if (TextUtils.isEmpty(oldValue) && !TextUtils.isEmpty(inputValue)) {
                            bChanged = true;
                        }
                        ((ParentItem) row).setDetail(inputValue);
                    } else {
                        // Other row kinds are not written and report no change, but index is still
                        // set, so a refresh is still requested.
                        Log.e(TAG, "updateItemDetailValue: invalid itemTag,should only be Normal and Parent");
                    }
                    index = i;
                    z = bChanged;
                    break;
                }
            }
            Log.d(TAG, "updateItemDetailValue: found index:" + index);
            if (refreshUI && index >= 0) {
                notifyItemChanged(index);
            }
            return z;
        }
        return false;
    }

    /**
     * Updates the selection of one child and of its siblings. Siblings are matched by reference on
     * parentTag, which works because expandOrCollapseParentHolder gives every child of a parent
     * the same String object. The target is matched by reference too, which holds when inItem is
     * the row object itself.
     */
    public void updateChildItemValue(ChildItem inItem, boolean bSelected, boolean bExclusive,boolean bCollapsed){
        if(inItem != null){
            Row row = null;
            ChildItem item = null;
            boolean bFound = false;
            for(int i = 0; i < rows.size(); i++){
                row = rows.get(i);
                if(row instanceof ChildItem){
                    item = (ChildItem) row;
                    if(item.parentTag == inItem.parentTag){
                        // In exclusive mode every sibling is cleared and the scan continues past
                        // the match, leaving only the target selected. In non-exclusive mode the
                        // scan stops at the match.
                        if(bExclusive){
                            item.setSelected(false);
                        }
                        if(item.getTag() == inItem.getTag()){
                            item.setSelected(bSelected);
                            bFound = true;
                            if(!bExclusive){
                                break;
                            }
                        }
                    }
                }

            }
            if(bFound) {
                // update parent detail value
                if(bCollapsed) {
                    // The collapsing path lets removeChildrenRowsOfParent write the parent's
                    // detail. Exclusive without collapse changes only the selection flags.
                    removeChildrenRowsOfParent(inItem);
                }else if(!bExclusive) {
                    String parentTag = inItem.parentTag;
                    for (int i = 0; i < rows.size(); i++) {
                        row = rows.get(i);
                        if (row instanceof ParentItem && ((ParentItem) row).getTag().equals(parentTag)) {
                            ParentItem pItem = (ParentItem) row;
                            Set<String> childSet;
                            // Multi-select detail is a comma-joined set of child title ids. For
                            // example, "11,12" plus a newly selected 13 gives {11,12,13}. HashSet
                            // order is not kept, and duplicates collapse.
                            if(pItem.detail != null && pItem.detail.length() > 0){
                                childSet = new HashSet<String>(Arrays.asList(TextUtils.split(pItem.detail, ",")));
                            }else {
                                childSet = new HashSet<>();
                            }
                            if (inItem.isSelected()) {
                                childSet.add(String.valueOf(inItem.titleResId));
                            } else {
                                childSet.remove(String.valueOf(inItem.titleResId));
                            }
                            pItem.detail = TextUtils.join(",", childSet);
                            Log.d(TAG, "updateChildItemValue: parent detail:" + pItem.detail);
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * Children sit right after the parent while it is expanded. Removal runs from the highest
     * index down so earlier indexes do not move. For example, with the parent at 4 and three
     * children, indexes 7, 6 and 5 are removed and 5..7 reported.
     */
    private void expandOrCollapseParentHolder(ParentItem item, int parentPos) {
        int childrenCount = 0;
        if (item.getChildItemList() != null) {
            childrenCount = item.getChildItemList().size();
        }
        if (childrenCount == 0) {
            return;
        }
        if (item.isExpanded()) {
            for (int i = childrenCount - 1; i >= 0; i--) {
                rows.remove(parentPos + i + 1);
            }
            notifyItemRangeRemoved(parentPos + 1, childrenCount);
            notifyItemRangeChanged(parentPos, rows.size());
            item.setExpanded(false);
        } else {
            item.setExpanded(true);
            ChildItem childItem = null;
            for (int i = 0; i < childrenCount; i++) {
                childItem = item.getChildItemList().get(i);
                // Sets parentTag on insertion. updateChildItemValue and removeChildrenRowsOfParent
                // use it to find siblings and the parent.
                childItem.setParentTag(item.getTag());
                rows.add(parentPos + i + 1, childItem);
            }
            notifyItemRangeInserted(parentPos + 1, childrenCount);
            // Rebinding from the parent itself refreshes its arrow along with the shifted rows.
            notifyItemRangeChanged(parentPos, rows.size());
        }
    }

    /**
     * Writes the chosen child into the parent's detail and toggles the parent. The parent must
     * currently be expanded, as it is when one of its children was tapped, or the toggle would
     * expand it. calendarRemind keeps the child's id as text; other parents keep the resolved
     * title string.
     */
    public void removeChildrenRowsOfParent(ChildItem childItem) {
        if(childItem != null) {
            String parentTag = childItem.getParentTag();
            for (int i = 0; i < rows.size(); i++) {
                Row row = rows.get(i);
                if (row instanceof ParentItem && ((ParentItem) row).getTag().equals(parentTag)) {
                    ParentItem pItem = (ParentItem) row;
                    int parentIndex = i;
                    if(pItem.getTag() != null && pItem.getTag().equals("calendarRemind")){
                        pItem.detail = ""+childItem.titleResId;
                    }else{
                        pItem.detail = mContext.getResources().getString(childItem.titleResId);
                    }
                    expandOrCollapseParentHolder(pItem, parentIndex);
                    break;
                }
            }
        }
    }

    /**
     * Looks only at index 0, so the cover must be the first row. A null URL or a different first
     * row changes nothing. The updated flag makes the next bind drop the cached image.
     */
    public void updateCoverImage(String newImgUrl, boolean refreshUI){
        Log.d(TAG, "updateCoverImage: imgUrl:" + newImgUrl);
        if(newImgUrl != null){
            Row row = rows.get(0);
            if(row != null && row instanceof CoverImgRow){
                CoverImgRow imgRow = (CoverImgRow) row;
                imgRow.setImgUrl(newImgUrl);
                imgRow.setImgUpdated(true);
                Log.d(TAG, "updateCoverImage to row0: imgUrl:" + ((CoverImgRow) row).getImgUrl());
                if(refreshUI){
                    notifyItemChanged(0);
                }
            }
        }

    }

    /**
     * Needs a row tagged "ShowMoreInfo". In the simple private variant the guard passes but
     * nothing changes, and bShowMoreInfo is not touched. Otherwise the new state is stored first,
     * and the routine for the variant then reads it.
     */
    public void expandOrCollapseMoreInfoRows(boolean isChecked, boolean refreshUI) {
        int enrollPos = getPositionOfItem("ShowMoreInfo");
        if ((enrollPos >= 0) && (mContext.isSimplePrivateAct() || (moreInfoRows != null && moreInfoRows.size() != 0))) {

            Row row = rows.get(enrollPos);
            if (!mContext.isSimplePrivateAct()) {
                bShowMoreInfo = isChecked;
                if (mbPubAct) {
                    expandOrCollapseMoreInfoRowsPub(row, enrollPos, refreshUI);
                } else {
                    expandOrCollapseMoreInfoRowsPrivate(row, enrollPos, refreshUI);
                }
            }
        }
    }

    /**
     * Public layout. The block counts as open only when the calendarRemind row sits right after
     * ShowMoreInfo. Otherwise every row of moreInfoRows is inserted there in order. Collapsing
     * removes that many rows after ShowMoreInfo, from the last back, whenever calendarRemind is
     * present anywhere.
     */
    public void expandOrCollapseMoreInfoRowsPub(Row row, int enrollPos, boolean refreshUI){
        int maxNumPos = getPositionOfItem("calendarRemind");
        if (bShowMoreInfo) {
            if (maxNumPos != enrollPos + 1) {
                // not expanded yet
                for (int i = 0; i < moreInfoRows.size(); i++) {
                    Row row1 = moreInfoRows.get(i);
                    rows.add(enrollPos + i + 1, row1);
                }
                if (refreshUI) {
                    notifyItemRangeInserted(enrollPos + 1, moreInfoRows.size());
                    notifyItemRangeChanged(enrollPos + 1, rows.size());
                }
            }
        } else {
            if ((maxNumPos != -1)) {
                // For example, with ShowMoreInfo at 5 and six more-info rows, indexes 11 down to 6
                // are removed.
                for (int i = moreInfoRows.size() - 1; i >= 0; i--) {
                    rows.remove(enrollPos + i + 1);
                }
                if (refreshUI) {
                    notifyItemRangeRemoved(enrollPos + 1, moreInfoRows.size());
                    notifyItemRangeChanged(enrollPos, rows.size());
                }
            }
        }
    }

    /**
     * Private layout, where the need-enroll switch sits inside the block and the enroll rows may
     * open under it. Each more-info row after the switch is shifted by enrollRows.size() while
     * bNeedEnroll is true, so it lands below the enroll block.
     */
    public void expandOrCollapseMoreInfoRowsPrivate(Row row, int enrollPos, boolean refreshUI){
        int maxNumPos;
        int tempSeq = 0;
        Row row1;
        boolean bFoundNeedEnroll = false;
        if (bShowMoreInfo) {

            maxNumPos = getPositionOfItem("calendarRemind");
            if (maxNumPos != enrollPos + 1) {
                // not expanded yet
                for (int i = 0; i < moreInfoRows.size(); i++) {
                    tempSeq = enrollPos;
                    row1 = moreInfoRows.get(i);
                    if (row1.getTag().equals(String.valueOf(R.string.new_act_need_enroll_title))) {
                        rows.add(tempSeq + i + 1, row1);
                        bFoundNeedEnroll = true;
                        if (row1 instanceof NormalItem) {
                            boolean needEnroll = ((NormalItem) row1).getDetail().equals("1") ? true : false;
                            // Opens or closes the enroll rows under the switch that was just
                            // inserted, using the remembered bNeedEnroll, without notifying. The
                            // notification below includes their count.
                            expandOrCollapseEnrollRows(bNeedEnroll, false);
                        }
                        continue;
                    }
                    if (bFoundNeedEnroll && bNeedEnroll) {
                        tempSeq = enrollPos + enrollRows.size();
                    }
                    rows.add(tempSeq + i + 1, row1);

                }
                // For example: ShowMoreInfo at 8, more info [switch, calendarRemind], five enroll
                // rows and bNeedEnroll true. The switch goes to 9, the enroll rows to 10..14 and
                // calendarRemind to 8+5+1+1 = 15, and 7 insertions are reported from 9.
                if (refreshUI) {
                    int insertedCount = moreInfoRows.size();
                    if (bFoundNeedEnroll && bNeedEnroll) {
                        insertedCount += enrollRows.size();
                    }
                    notifyItemRangeInserted(enrollPos + 1, insertedCount);
                    notifyItemRangeChanged(enrollPos + 1, rows.size());
                }
            }
        } else {
            // Walks the block from the end. Rows after the switch are met first and shifted by
            // enrollRows.size() while bNeedEnroll holds. On reaching the switch, the enroll rows
            // are closed before the switch itself is removed at enrollPos+i+1. Continuing the
            // example, 15 is removed, then 14..10, then 9.
            maxNumPos = getPositionOfItem("calendarRemind");
            if (maxNumPos != -1) {
                bFoundNeedEnroll = false;
                for (int i = moreInfoRows.size() - 1; i >= 0; i--) {
                    tempSeq = enrollPos;
                    row1 = moreInfoRows.get(i);
                    if (row1.getTag().equals(String.valueOf(R.string.new_act_need_enroll_title))) {
                        bFoundNeedEnroll = true;
                        if (row1 instanceof NormalItem) {
                            boolean needEnroll = ((NormalItem) row1).getDetail().equals("1") ? true : false;
                            // bShowMoreInfo is already false here, so this call stores "0" in the
                            // switch row but leaves bNeedEnroll as it was for the next expand.
                            expandOrCollapseEnrollRows(false, false);
                        }
                    } else if (!bFoundNeedEnroll && bNeedEnroll) {
                        tempSeq = enrollPos + enrollRows.size();
                    } else if (!bFoundNeedEnroll) {
                        tempSeq = enrollPos;
                    }

                    rows.remove(tempSeq + i + 1);
                }
                if (refreshUI) {
                    notifyItemRangeRemoved(enrollPos + 1, moreInfoRows.size());
                    notifyItemRangeChanged(enrollPos, rows.size());
                }
            }
        }
    }

    /**
     * Stores "1" or "0" in the need-enroll row. Outside the simple private variant it also inserts
     * or removes the enroll rows right under that row. The title id of the row to find depends on
     * the variant, and the simple variant never moves rows.
     */
    public void expandOrCollapseEnrollRows(boolean isChecked, boolean refreshUI) {
        int titleId;
        if(mContext.isSimplePrivateAct()){
            titleId = R.string.new_act_need_enroll_title_simple;
        }else{
            titleId = R.string.new_act_need_enroll_title;
        }
        int enrollPos = getPositionOfItem("" + titleId);
        if ((enrollPos >= 0) && (mContext.isSimplePrivateAct() || (enrollRows != null && enrollRows.size() != 0)))  {
            int maxNumPos;
            Row row = rows.get(enrollPos);
            if (bShowMoreInfo) {
                // Only while more info is open is the switch state remembered, so collapse-time
                // calls with false keep the earlier choice.
                bNeedEnroll = isChecked;
            }
            if(row instanceof NormalItem) {
                NormalItem item = ((NormalItem) row);
                item.setDetail(isChecked? "1" : "0");

            }
            if(!mContext.isSimplePrivateAct()) {
                if (isChecked) {
                    maxNumPos = getPositionOfItem(String.valueOf(R.string.new_act_max_num_title));
                    // The enroll block counts as open when the new_act_max_num_title row sits
                    // directly after the switch row.
                    if (maxNumPos != enrollPos + 1) {
                        // not expanded yet
                        for (int i = 0; i < enrollRows.size(); i++) {
                            Row row1 = enrollRows.get(i);
                            rows.add(enrollPos + i + 1, row1);
                        }
                        if (refreshUI) {
                            notifyItemRangeInserted(enrollPos + 1, enrollRows.size());
                            notifyItemRangeChanged(enrollPos + 1, rows.size());
                        }
                    }
                } else {
                    // Closing removes enrollRows.size() rows under the switch, from the last back,
                    // if the max-number row is present anywhere.
                    maxNumPos = getPositionOfItem(String.valueOf(R.string.new_act_max_num_title));
                    if ((maxNumPos != -1)) {
                        for (int i = enrollRows.size() - 1; i >= 0; i--) {
                            rows.remove(enrollPos + i + 1);
                        }
                        if (refreshUI) {
                            notifyItemRangeRemoved(enrollPos + 1, enrollRows.size());
                            notifyItemRangeChanged(enrollPos, rows.size());
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear scan returning the first row with an equal tag. Null rows, an empty list or an empty
     * tag give -1. Repeated tags such as "sdivider" always resolve to the first.
     */
    public int getPositionOfItem(String tag){
        if(rows == null || rows.size() == 0 || TextUtils.isEmpty(tag)){
            return -1;
        }
        int i = -1;
        for(int i1 = 0; i1 < rows.size(); i1 ++){
            Row row = rows.get(i1);
            if(row.getTag().equals(tag)){
                return i1;
            }
        }
        return i;
    }

    /**
     * Returns the stored detail for plain, plain edit and parent rows. Returns null when the tag
     * is missing or belongs to another kind of row.
     */
    private String getItemValueWithItemTag(String itemTag){
        int pos = getPositionOfItem(itemTag);
        String s;
        if(pos < 0){
            s = null;
        }else{
            Row row = rows.get(pos);
            s = null;
            if (row instanceof NormalItem) {
                NormalItem item = ((NormalItem) row);
                s = item.getDetail();
            } else if (row instanceof NormalEditItem) {
                NormalEditItem item = ((NormalEditItem) row);
                s = item.getDetail();
            } else if (row instanceof ParentItem) {
                ParentItem item = ((ParentItem) row);
                s = item.getDetail();
            }
        }
        return s;
    }

    /**
     * Opens a date dialog seeded from the row's stored "yyyy-MM-dd HH:mm:ss" value, or from now
     * when that value is empty or fails to parse. Confirming passes "yyyy-MM-dd" on to pickTime
     * for the same tag.
     */
    public void pickDate(final int position, final String itemTag){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater)mContext .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.cmn_date_dialog,
                null);
        TextView view1 = (TextView) layout.findViewById(R.id.choose_date);
        final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        String currVal = getItemValueWithItemTag(itemTag);
        Date inputDate = null;
        if(!TextUtils.isEmpty(currVal)){
            try {
                inputDate = DateUtil.stringToDate(currVal, "yyyy-MM-dd HH:mm:ss");
            } catch (PropertyErrorException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if(inputDate == null){
            calendar.setTimeInMillis(System.currentTimeMillis());
        }else {
            calendar.setTime(inputDate);
        }
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        builder.setView(layout);
        builder.setTitle("设置" + itemTag);
        builder.setPositiveButton("确  定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuffer sb = new StringBuffer();
                        // DatePicker months are zero-based, hence +1: index 2 becomes "03". The
                        // fixed locale keeps %d and %02d in ASCII digits on any device.
                        sb.append(String.format(Locale.CHINA, "%d-%02d-%02d", datePicker.getYear(),
                                datePicker.getMonth() + 1,
                                datePicker.getDayOfMonth()));
                        Log.d(TAG, "onClick: date picked:"+ sb.toString() );
                        dialog.cancel();

                        pickTime(sb.toString(), itemTag);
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

    /**
     * Second step after pickDate. It seeds the picker from the stored time or now, then on confirm
     * joins the picked date and time and applies the rules for each tag.
     */
    public void pickTime(final String dateInput, final String itemTag){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater)mContext .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.cmn_time_dialog,
                null);
        final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.time_picker);
        String currVal = getItemValueWithItemTag(itemTag);
        Date inputDate = null;
        if(!TextUtils.isEmpty(currVal)){
            try {
                inputDate = DateUtil.stringToDate(currVal, "yyyy-MM-dd HH:mm:ss");
            } catch (PropertyErrorException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if(inputDate == null){
            calendar.setTimeInMillis(System.currentTimeMillis());
        }else {
            calendar.setTime(inputDate);
        }
        timePicker.setIs24HourView(true);
        // setHour and setMinute exist from API 23. Older devices use the deprecated setters.
        if (Build.VERSION.SDK_INT >= 23) {
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
        } else {
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }
        builder.setView(layout);
        builder.setTitle("设置" + itemTag);
        builder.setPositiveButton("确  定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int mHour = timePicker.getCurrentHour();
                        int mMinute = timePicker.getCurrentMinute();
                        // Pads hour and minute to two digits and fixes seconds at 00: hour 9,
                        // minute 5 gives "09:05:00", matching the stored pattern.
                        String timePicked = new StringBuilder().append(mHour < 10 ? "0"+ mHour : mHour)
                                .append(":").append(mMinute < 10 ? "0" + mMinute : mMinute).append(":00").toString();
                        Log.d(TAG, "onClick: time picked:" + dateInput + " " + timePicked);
                        // do time check
                        if(itemTag.equals(String.valueOf(R.string.act_begin_tm_title))){
                            if( updateItemDetailValue(itemTag, dateInput+" "+timePicked,true )) {
                                try {
                                    Date tempDate = DateUtil.stringToDate(dateInput + " " + timePicked,
                                            "yyyy-MM-dd HH:mm:ss");
                                    String endTimeStr = DateUtil.dateToString(DateUtil.addHours(tempDate, 1),
                                            "yyyy-MM-dd HH:mm:ss");
                                    String itemTag1 = String.valueOf(R.string.act_end_tm_title);
                                    updateItemDetailValue(itemTag1, endTimeStr, true);
                                    itemTag1 = String.valueOf(R.string.act_enrolled_tm_title);
                                    updateItemDetailValue(itemTag1, DateUtil.dateToString(tempDate,
                                            "yyyy-MM-dd HH:mm:ss"), true);
                                } catch (PropertyErrorException e) {
                                    e.printStackTrace();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }else if(itemTag.equals(String.valueOf(R.string.act_end_tm_title))){
                            // A value for this tag must not be earlier than the time stored under
                            // the id of act_begin_tm_title. A rejected pick is not stored.
                            if( checkValidationOfEndTime(dateInput, timePicked)){
                                updateItemDetailValue(itemTag, dateInput+" "+timePicked,true );
                            }
                        }else if(itemTag.equals(String.valueOf(R.string.act_enrolled_tm_title))){
                            // A value for this tag must not be later than the time stored under
                            // the id of act_end_tm_title. A rejected pick is not stored.
                            if( checkValidationOfEnrollEndTime(dateInput, timePicked)){
                                updateItemDetailValue(itemTag, dateInput+" "+timePicked,true );
                            }
                        }
                        // Posted on every confirm, including rejected or unchanged picks.
                        EventBus.getDefault().post(new WEAActivityBusEvent(
                                WEAActivityBusEvent.Method.ACT_TITLE_UPDATED,
                                1,
                                "changed"
                        ));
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

    /**
     * Accepts an end equal to or after the start; before() is strict. A parse failure on either
     * side, including an empty start, returns false with no toast.
     */
    private boolean checkValidationOfEndTime(String dateInput, String timePicked) {
        boolean bValid = false;
        try {
            Date tempTime = DateUtil.stringToDate(dateInput + " " + timePicked,
                    "yyyy-MM-dd HH:mm:ss");
            Date beginTime = DateUtil.stringToDate(getItemValueWithItemTag(String.valueOf(R.string.act_begin_tm_title)),
                    "yyyy-MM-dd HH:mm:ss");
            if (tempTime.before(beginTime)) {
                MsgUtil.showToast(mContext, "温馨提示: 结束时间不能早于开始时间哦");
            } else {
                bValid = true;
            }
        } catch (PropertyErrorException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return bValid;
    }

    /**
     * Accepts a deadline equal to or before the end; after() is strict. A parse failure on either
     * value returns false without a toast.
     */
    private boolean checkValidationOfEnrollEndTime(String dateInput, String timePicked) {
        boolean bValid = false;
        try {
            Date tempTime = DateUtil.stringToDate(dateInput + " " + timePicked,
                    "yyyy-MM-dd HH:mm:ss");
            Date endTime = DateUtil.stringToDate(getItemValueWithItemTag(String.valueOf(R.string.act_end_tm_title)),
                    "yyyy-MM-dd HH:mm:ss");
            if (tempTime.after(endTime)) {
                MsgUtil.showToast(mContext, "温馨提示: 报名截止不能晚于结束时间哦");
            } else {
                bValid = true;
            }
        } catch (PropertyErrorException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return bValid;
    }

    /**
     * One instance per holder. updatePosition rewrites its fields on each bind, so a tap acts on
     * the row last bound to that holder. Date-time rows go to pickDate whatever their tag. Other
     * numeric tags open a screen, whose request code comes back with the activity's result.
     */
    private class MyCustomEditTextClickListener implements View.OnClickListener{
        private int position;
        private String itemTag;
        private int itemInputType;

        public void updatePosition(int position, String itemTag, int inputType) {
            this.position = position;
            this.itemTag = itemTag;
            this.itemInputType = inputType;
        }

        @Override
        public void onClick(View view) {
            Log.d(TAG, "MyCustomEditTextClickListener onClick: inputType:"+itemInputType+" pos:" + position + " focusable:" + view.isFocusable());
            if(itemInputType == InputType.TYPE_CLASS_DATETIME){
                pickDate(position, itemTag);
                return ;
            }
            if(TextUtils.isEmpty(itemTag) || !StringUtils.isNumberic(itemTag)){
                return ;
            }
            int itemVal = Integer.valueOf(itemTag);
            if(itemVal == R.string.new_act_address_title){
                Intent intent = new Intent();
                intent.putExtra("AreaId", mContext.getAreaInfo());
                intent.putExtra("isPublicAct", mActCategory == 3);
                intent.setClass(mContext, ChooseAreaInputAddressActivity.class);
                mContext.startActivityForResult(intent, 6);
            }else if(itemVal == R.string.new_act_fee_title){
                Intent intent = new Intent();
                intent.putExtra("feepay", mContext.getFeePay());
                intent.putExtra("refundCondition", mContext.getCfgRefund());
                intent.putExtra("allowToUpdate", mContext.isAllowFeeUpdated());
                intent.setClass(mContext, EnrollFeePayConfigActivity.class);
                mContext.startActivityForResult(intent, 1011);
            }else if(itemVal == R.string.new_act_enroll_item_title){
                Intent intent = new Intent();
                intent.putExtra("enrollItems", mContext.getEnrollItems());
                intent.setClass(mContext, EnrollItemsConfigActivity.class);
                mContext.startActivityForResult(intent, 1008);
            }else if (itemVal == R.string.new_act_inviting_title || itemVal == R.string.new_act_priv_inviting_title){
                Intent intent1 = new Intent();
                intent1.putExtra("idListStr", mContext.getTempUserIdList());
                intent1.setClass(mContext, GroupFriendsActivity.class);
                mContext.startActivityForResult(intent1, 1004);
            }else if(itemVal == R.string.new_act_type_title){
                Log.d(TAG, "onClick: actType ");
                // The popup is sized to the full screen width and 70% of the height (1920 px gives
                // 1344). It is built once; its anchor is reset on every tap because different
                // holders may host the type row.
                if(actTypePopupMenu == null){
                    int width = FrameworkUtil.getScreenWidthPx(mContext);
                    int height = (int)( FrameworkUtil.getScreenHeightPx(mContext) * 0.7);
                    actTypePopupMenu = new PopupMenuInfoHelper(mContext, view, width, height);
                    actTypePopupMenu.setDisplayContent(viewLeft);
                }
                actTypePopupMenu.setAnchorView(view);
                actTypePopupMenu.startAnimation();
            }
        }
    }

    /**
     * Attached once per editable holder and redirected to the current row by updatePosition. Each
     * change is written into the row without a refresh, since the view already shows it, and an
     * event is posted only when the value really changed.
     */
    private class MyCustomEditTextInputListener implements TextWatcher{
        private int position;
        private String itemTag;
        private boolean onChanged = true, bSupportEmoji = false;
        private EditText mEditText;
        private String inputAfterText;
        private boolean bResetText;
        public MyCustomEditTextInputListener() {
        }

        public void updatePosition(int position, String itemTag) {
            this.position = position;
            this.itemTag = itemTag;
        }

        public void setOnChanged(boolean changed) {
            onChanged = changed;
        }

        public void setSupportEmoji(boolean bSupportEmoji) {
            this.bSupportEmoji = bSupportEmoji;
        }

        public void setmEditText(EditText mEditText) {
            this.mEditText = mEditText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the text before each change so that a rejected insertion can be undone.
            if(!bResetText){
                inputAfterText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(TAG, "onTextChanged: pos:" + position + " onchanged:" + onChanged + " tag:" + itemTag);
            if (onChanged) {
                String inputValue = s.toString();
                if (bSupportEmoji || bResetText || mEditText == null){
                    bResetText = false;
                }else{
                    // Only insertions of two or more chars are checked, since characters outside
                    // the Basic Multilingual Plane take two UTF-16 units. The field is reset to
                    // the earlier text, with the cursor at its end, and that text is what gets
                    // stored.
                    if(count >= 2){
                        CharSequence input = s.subSequence(start, start + count);
                        if (StringUtils.containsEmoji(input.toString())){
                            Toast.makeText(mContext, "不支持输入表情符号", Toast.LENGTH_SHORT).show();
                            mEditText.setText(inputAfterText);
                            Editable etext = mEditText.getText();
                            Selection.setSelection(etext, etext.length());

                            inputValue = etext.toString();
                        }
                    }
                }
                boolean bChanged = updateItemDetailValue(itemTag, inputValue, false);
                if(bChanged){
                    EventBus.getDefault().post(new WEAActivityBusEvent(
                            WEAActivityBusEvent.Method.ACT_TITLE_UPDATED,
                            1,
                            "changed"
                    ));
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Children use the switch for the switch style and the title for the tap style.
     * onBindViewHolder shows only one of the two handlers.
     */
    class VHChildItem extends RecyclerView.ViewHolder{
        TextView titleTV;
        ImageView iconImageV;
        Switch switchBtn;

        public VHChildItem(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.cmn_title_btn_title_tv);
            iconImageV = (ImageView) itemView.findViewById(R.id.cmn_title_btn_imgbtn);
            switchBtn = (Switch) itemView.findViewById(R.id.cmn_title_switch_btn);
        }
    }

    /**
     * The watcher is added once here and lives as long as the holder, so binds redirect it rather
     * than adding more.
     */
    class VHParentEditItem extends RecyclerView.ViewHolder{
        TextView titleTV;
        EditText contentET;
        ImageView iconImageV;
        MyCustomEditTextInputListener myCustomETInputListener;

        public VHParentEditItem(View itemView, MyCustomEditTextInputListener etListener) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.cmn_edit_title_detail_btn_title_tv);
            contentET = (EditText) itemView.findViewById(R.id.cmn_edit_title_detail_btn_detail_et);
            iconImageV = (ImageView) itemView.findViewById(R.id.cmn_edit_title_detail_img_btn);
            this.myCustomETInputListener = etListener;
            contentET.addTextChangedListener(myCustomETInputListener);
        }
    }
    /**
     * Taps on the detail field or anywhere on the row reach the same listener.
     */
    class VHParentItem extends RecyclerView.ViewHolder{
        TextView titleTV;
        EditText contentET;
        ImageView iconImageV;
        MyCustomEditTextClickListener myCustomETClickListener;

        public VHParentItem(View itemView, MyCustomEditTextClickListener etClickListener) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.cmn_edit_title_detail_btn_title_tv);
            contentET = (EditText) itemView.findViewById(R.id.cmn_edit_title_detail_btn_detail_et);
            iconImageV = (ImageView) itemView.findViewById(R.id.cmn_edit_title_detail_img_btn);
            this.myCustomETClickListener = etClickListener;
            contentET.setOnClickListener(this.myCustomETClickListener);
            this.itemView.setOnClickListener(this.myCustomETClickListener);
        }
    }

    /**
     * Title and whole-row taps go to the shared listener. handleNormalCenterItem replaces the
     * title's listener for the ShowMoreInfo row.
     */
    class VHNormalCenterItem extends RecyclerView.ViewHolder{
        LinearLayout llyt;
        TextView titleTV;
        ImageView iconImageV;
        MyCustomEditTextClickListener myCustomETClickListener;

        public VHNormalCenterItem(View itemView, MyCustomEditTextClickListener etClickListener) {
            super(itemView);
            llyt = (LinearLayout) itemView.findViewById(R.id.cmn_btn_title_llyt);
            titleTV = (TextView) itemView.findViewById(R.id.cmn_btn_title_title_tv);
            iconImageV = (ImageView) itemView.findViewById(R.id.cmn_btn_title_img_btn);
            this.myCustomETClickListener = etClickListener;
            titleTV.setOnClickListener(this.myCustomETClickListener);
            this.itemView.setOnClickListener(this.myCustomETClickListener);
        }
    }

    class VHNormalEditItem extends RecyclerView.ViewHolder{
        TextView titleTV;
        EditText contentET;
        ImageView iconImageV;
        MyCustomEditTextInputListener myCustomETInputListener;
        Switch switchBtn;

        /**
         * Same watcher setup as VHParentEditItem. The switch is looked up but kept hidden by
         * handleNormalEditItem.
         */
        public VHNormalEditItem(View itemView, MyCustomEditTextInputListener etListener) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.cmn_edit_title_detail_btn_title_tv);
            contentET = (EditText) itemView.findViewById(R.id.cmn_edit_title_detail_btn_detail_et);
            iconImageV = (ImageView) itemView.findViewById(R.id.cmn_edit_title_detail_img_btn);
            this.myCustomETInputListener = etListener;
            this.switchBtn = (Switch) itemView.findViewById(R.id.cmn_title_switch_btn);
            contentET.addTextChangedListener(myCustomETInputListener);
        }
    }
    class VHNormalItem extends RecyclerView.ViewHolder{
        TextView titleTV;
        EditText contentET;
        ImageView iconImageV;
        MyCustomEditTextClickListener myCustomETClickListener;
        Switch switchBtn;

        /**
         * Both the detail field and the row send taps to the shared listener, and the field is
         * kept non-focusable when bound.
         */
        public VHNormalItem(View itemView, MyCustomEditTextClickListener etClickListener) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.cmn_edit_title_detail_btn_title_tv);
            contentET = (EditText) itemView.findViewById(R.id.cmn_edit_title_detail_btn_detail_et);
            iconImageV = (ImageView) itemView.findViewById(R.id.cmn_edit_title_detail_img_btn);
            this.myCustomETClickListener = etClickListener;
            this.switchBtn = (Switch) itemView.findViewById(R.id.cmn_title_switch_btn);
            contentET.setOnClickListener(this.myCustomETClickListener);
            this.itemView.setOnClickListener(this.myCustomETClickListener);
        }
    }

    class VHSectionDivider extends RecyclerView.ViewHolder {

        public VHSectionDivider(View itemView) {
            super(itemView);
        }
    }

    class VHCoverImage extends RecyclerView.ViewHolder {
        NetworkImageView coverImgView;
        TextView hintTv;

        /**
         * Sets the container height to coverImgHeight. A tap on it asks the activity to show the
         * photo action sheet.
         */
        public VHCoverImage(View itemView) {
            super(itemView);
            RelativeLayout coverRlyt = (RelativeLayout) itemView.findViewById(R.id.new_act_cover_rlyt);
            coverImgView = (NetworkImageView) itemView.findViewById(R.id.new_act_cover_imgv);
            coverRlyt.getLayoutParams().height = coverImgHeight;
            hintTv = (TextView) itemView.findViewById(R.id.new_act_cover_hint_tv);
            if (bFirstLoadCoverImgView) {
                mCoverImgScaleType = coverImgView.getScaleType();
                Log.d(TAG, "VHCoverImage: img scale type:" + String.valueOf(mCoverImgScaleType));
                bFirstLoadCoverImgView = false;
            }
            coverRlyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mContext instanceof ActNewActivity) {
                        mContext.showActionSheetForPhoto();
                    }
                }
            });
        }
    }

    /**
     * Base of every row. tag is the lookup key for getPositionOfItem and updateItemDetailValue,
     * and for titled rows it is the decimal title resource id. TYPE_CLASS_DATETIME in inputType
     * triggers the date dialog and display formatting. A positive maxLength adds a length filter
     * to edit rows.
     */
    public abstract static class Row {
        private String tag;
        private int inputType;
        private int maxLength;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public int getInputType() {
            return inputType;
        }

        public void setInputType(int inputType) {
            this.inputType = inputType;
        }

        public int getMaxLength() {
            return maxLength;
        }

        public void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
        }
    }

    /**
     * Tagged "img0", but updateCoverImage finds it by position 0, not by tag.
     */
    public static class CoverImgRow extends Row {
        private String imgUrl;
        private boolean imgUpdated;
        public CoverImgRow(String imgUrl) {
            this.imgUrl = imgUrl;
            setTag("img0");
            this.imgUpdated = false;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public boolean isImgUpdated() {
            return imgUpdated;
        }

        public void setImgUpdated(boolean imgUpdated) {
            this.imgUpdated = imgUpdated;
        }
    }

    /**
     * All dividers share one tag, so a tag lookup only ever reaches the first.
     */
    public static final class SectionDividerRow extends Row {
        public SectionDividerRow() {
            setTag("sdivider");
        }
    }

    /**
     * A row whose detail may be plain text, a comma-joined set of child ids (multi-select) or a
     * single child id (calendarRemind). Its children are inserted below it while expanded.
     * showDetail starts true and expanded starts false.
     */
    public static class ParentItem extends Row {
        public int titleResId;
        boolean expanded;
        List<ChildItem> childItemList;
        boolean detailIsEditable;
        protected String detail;
        protected int placeHolderResId;
        boolean showDetail;
        public ParentItem(int title, String detail, int placeHolder) {
            this.titleResId = title;
            this.detail = detail;
            this.placeHolderResId = placeHolder;
            expanded = false;
            this.showDetail = true;
            setTag(""+title);
            detailIsEditable = false;
            setInputType(InputType.TYPE_CLASS_TEXT);
        }


        public List<ChildItem> getChildItemList() {
            return childItemList;
        }

        public void setChildItemList(List<ChildItem> childItemList) {
            this.childItemList = childItemList;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public void setDetailIsEditable(boolean detailIsEditable) {
            this.detailIsEditable = detailIsEditable;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setShowDetail(boolean showDetail) {
            this.showDetail = showDetail;
        }
    }

    /**
     * The centered toggle row. It shows the first icon and title while closed and the second ones
     * while open. Its toggle handling applies only when the caller tags it "ShowMoreInfo" in place
     * of the default title id.
     */
    public static final class NormalCenterItem extends Row {
        public int titleResId;
        private String detail;
        private IconicsDrawable mRightTagIcon;
        private IconicsDrawable mRight2TagIcon;
        public int title2ResId;

        public NormalCenterItem(int title, String detail, int placeHolder) {
            this.titleResId = title;
            this.detail = detail;
            setTag("" + title);
        }

        public String getDetail() {
            return detail;
        }

        public IconicsDrawable getRightTagIcon() {
            return mRightTagIcon;
        }

        public void setRightTagIcon(IconicsDrawable mRightTagIcon) {
            this.mRightTagIcon = mRightTagIcon;
        }

        public IconicsDrawable getRight2TagIcon() {
            return mRight2TagIcon;
        }

        public void setRight2TagIcon(IconicsDrawable mRightTagIcon) {
            this.mRight2TagIcon = mRightTagIcon;
        }

        public int getTitle2ResId() {
            return title2ResId;
        }

        public void setTitle2ResId(int title2ResId) {
            this.title2ResId = title2ResId;
        }
    }



    /**
     * An editable row whose detail is written by the watcher on every change. Its tag defaults to
     * the title id.
     */
    public static final class NormalEditItem extends Row {
        public int titleResId;
        private String detail;
        public int placeHolderResId;
        boolean detailWithMLines;
        private boolean detailEditable;
        boolean detailIsDigital;

        public NormalEditItem(int title, String detail, int placeHolder){
            this.titleResId = title;
            this.detail = detail;
            this.placeHolderResId = placeHolder;
            setTag("" + title);
            detailWithMLines = false;
            detailEditable = true;
            setInputType(InputType.TYPE_CLASS_TEXT);
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setDetailIsDigital(boolean detailIsDigital) {
            this.detailIsDigital = detailIsDigital;
        }

        public void setDetailWithMLines(boolean detailWithMLines) {
            this.detailWithMLines = detailWithMLines;
        }

        public void setDetailEditable(boolean detailEditable) {
            this.detailEditable = detailEditable;
        }
    }

    /**
     * A tap-only row. Its detail is shown in a non-focusable field and changed through dialogs,
     * other screens or updateItemDetailValue. The right icon appears only for the address, fee,
     * enroll-item, inviting and show-more titles.
     */
    public static final class NormalItem extends Row {
        public int titleResId;
        private String detail;
        public int placeHolderResId;
        boolean detailWithMLines;
        private boolean detailEditable;
        private IconicsDrawable mRightTagIcon;
        private IconicsDrawable mRight2TagIcon;

        public NormalItem(int title, String detail, int placeHolder){
            this.titleResId = title;
            this.detail = detail;
            this.placeHolderResId = placeHolder;
            setTag("" + title);
            detailWithMLines = false;
            detailEditable = true;
            setInputType(InputType.TYPE_CLASS_TEXT);
        }

        public IconicsDrawable getRightTagIcon() {
            return mRightTagIcon;
        }

        public void setRightTagIcon(IconicsDrawable mRightTagIcon) {
            this.mRightTagIcon = mRightTagIcon;
        }

        public IconicsDrawable getRight2TagIcon() {
            return mRight2TagIcon;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setDetailWithMLines(boolean detailWithMLines) {
            this.detailWithMLines = detailWithMLines;
        }

        public void setDetailEditable(boolean detailEditable) {
            this.detailEditable = detailEditable;
        }
    }

    /**
     * A selectable option under a parent. parentTag is set when the parent expands, and
     * withTagIcon picks a switch over a tappable title. selected starts false.
     */
    public static final class ChildItem extends Row{
        public int titleResId;
        boolean selected; // true is selected
        public String detail;
        private String parentTag;
        boolean withTagIcon;

        public ChildItem(int title, String detail, boolean withTagIcon) {
            this.titleResId = title;
            this.detail = detail;
            this.withTagIcon = withTagIcon;
            setTag("" + title);
            setInputType(InputType.TYPE_CLASS_TEXT);
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getParentTag() {
            return parentTag;
        }

        public void setParentTag(String parentTag) {
            this.parentTag = parentTag;
        }
    }

    /**
     * Same data as ParentItem. The class alone selects view type 7, with a typed detail.
     */
    public static final class ParentEditItem extends ParentItem {

        public ParentEditItem(int title, String detail, int placeHolder){
            super(title, detail, placeHolder);
        }
    }

    /**
     * Same data as ParentItem. The class alone selects view type 2, with a tap-only detail.
     */
    public static final class ParentNoEditItem extends ParentItem {

        public ParentNoEditItem(int title, String detail, int placeHolder){
            super(title, detail, placeHolder);
        }
    }
}
