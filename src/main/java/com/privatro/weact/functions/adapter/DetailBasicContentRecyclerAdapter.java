/*
 * Turns a list of detail-page elements into RecyclerView rows for an activity's detail screen:
 * cover, enroll summary, enrolled members, time and fee info, section headers and dividers, rich
 * text, images, schedule lines, messages and a "more messages" button. getItemViewType maps each
 * element's RTConstants type to a small view-type number, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder fills it by testing the holder class. Binding the cover
 * row also records the activity id, creator id, draft flag and public flag in fields, which later
 * image binding, image browsing and QR-code clicks read, so those rows depend on the cover having
 * been bound first. Every click goes through MyOnClickListener, which dispatches by view id to a
 * handler that forwards to the OnDetailActRecyclerAdapterClickInf callback given at construction.
 */
package com.privatro.weact.functions.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.privatro.weact.R;
import com.privatro.weact.common.base.IPredicate;
import com.privatro.weact.common.base.PredicateUtils;
import com.privatro.weact.common.base.recycler.OnDetailActRecyclerAdapterClickInf;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.network.volley.WEASimpleImageLoader;
import com.privatro.weact.framework.utils.BitmapUtil;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.DetailCoverBean;
import com.privatro.weact.functions.bo.DetailEnrollInfoBean;
import com.privatro.weact.functions.bo.DetailEnrollMemberInfoBean;
import com.privatro.weact.functions.bo.DetailMessageInfoBean;
import com.privatro.weact.functions.bo.DetailScheduleInfoBean;
import com.privatro.weact.functions.bo.DetailSectionHeaderBean;
import com.privatro.weact.functions.bo.DetailTimeInfoBean;
import com.privatro.weact.functions.ui.activity.WEADetailActActivity;
import com.privatro.weact.othershelper.CircleNetworkImageView;
import com.privatro.weact.othershelper.richtext.beans.ElementBean;
import com.privatro.weact.othershelper.richtext.beans.ImageBean;
import com.privatro.weact.othershelper.richtext.beans.ShowTextBean;
import com.privatro.weact.othershelper.richtext.utils.RTConstants;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Recycler adapter showing each item of the activity detail page: cover, enroll info, time info,
 * text, images, schedule and messages.
 */

public class DetailBasicContentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG =
            DetailBasicContentRecyclerAdapter.class.getSimpleName();

	/**
	 * Typed as the detail activity, not a plain Activity, because binding calls its
	 * isSimplePrivateAct and isPublicAct to pick enroll and time-info wording.
	 */
	private WEADetailActActivity mContext;
    /**
     * 100 doubles as a "not measured yet" marker: onCreateViewHolder replaces it with the real
     * screen width once, and draft images are scaled to this width.
     */
    private int mScreenWidth = 100;
    /**
     * Kept as the caller's list; getItemCount and getItem read it directly, so changes to it show
     * up only after the caller notifies the adapter.
     */
    private List<ElementBean> mDataList;

    /**
     * Creator user id taken from the cover bean when the cover binds; it is part of every remote
     * image URL built in this class.
     */
    private long			  mCreator;
    /**
     * True when the bound cover belongs to a draft; drafts load images from local storage and have
     * no QR code.
     */
    private boolean			  mbDraft = false;
    /**
     * Activity id from the cover bean, used again by onBrowseImage to look up the cover image
     * name.
     */
    private long              mActId;
    /**
     * Set to true when the cover's category equals 3; it controls whether the type and area fields
     * stay visible.
     */
    private boolean           mbPubAct = false;

    // network image loading
    private RequestQueue mVolleyQueue;
    /**
     * Volley image loader shared through WEAVolleyHelper; every network image in this adapter,
     * cover, portraits and content images, goes through it.
     */
    private ImageLoader mImageLoader;

	// callback for click events
	private OnDetailActRecyclerAdapterClickInf mAdapterClickLister = null;

	// for local image loading
	private WEASimpleImageLoader mSimpleImgLoader;

    /**
     * The Activity is cast to WEADetailActActivity, so passing any other activity type throws
     * ClassCastException at construction.
     */
    public DetailBasicContentRecyclerAdapter(Activity context, List<ElementBean> dataList, OnDetailActRecyclerAdapterClickInf adapterClickListener) {

		mContext = (WEADetailActActivity)context;
        mDataList = dataList;
        // Creator and draft state start at zero and false and stay that way until a cover row is
        // bound.
        mCreator = 0l;
        mbDraft = false;
		mAdapterClickLister = adapterClickListener;

        // Fetches the shared queue and loader before any binding, because onBindViewHolder calls
        // mImageLoader without checking it for null.
        initNetworkQueue();

		// WEASimpleImageLoader is a singleton obtained through getInstance; it serves draft and
		// local cover images.
		if(mSimpleImgLoader == null){
			mSimpleImgLoader = WEASimpleImageLoader.getInstance();
		}
    }

    /**
     * Fetches both objects again if either one is null, so calling it more than once keeps the
     * existing pair.
     */
    public void initNetworkQueue() {
        if(mVolleyQueue == null || mImageLoader == null){
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: viewType:"+ viewType);
        RecyclerView.ViewHolder viewHolder = null;
        View v;

        // Measures the screen width the first time a holder is created; after that the value is no
        // longer 100, so later calls skip the lookup.
        if(mScreenWidth == 100){
            mScreenWidth = FrameworkUtil.getScreenWidthPx(parent.getContext());
            Log.d(TAG, "onCreateViewHolder: screenWidth:"+mScreenWidth);
        }

        // The case numbers must match the values getItemViewType returns; each one selects a
        // layout and its holder class.
        switch (viewType){
            case 0:
            {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_act_cover_item,
                        parent, false);
                viewHolder = new VHCoverViewItem(v);

                break;
            }
            case 1:{
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_act_enrollinfo_item, parent, false);
                viewHolder = new VHEnrollInfoViewItem(v);
                break;
            }
            case 2:{
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_act_timeinfo_item, parent, false);
                viewHolder = new VHTimeInfoViewItem(v);

                break;
            }
            case 4:{
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_content_textview_item, parent, false);
                viewHolder = new VHTextViewItem(v);

                break;
            }
            case 5:{
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_content_imgview_item, parent, false);
                viewHolder = new VHImageViewItem(v);
                break;
            }
            case 6:{
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_act_schedule_item, parent, false);
                viewHolder = new VHScheduleViewItem(v);
                break;
            }

            case 7:{
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_act_msg_list_item, parent, false);
                viewHolder = new VHMessageViewItem(v);
                break;
            }

            case 8:{
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_act_section_divider, parent, false);
                viewHolder = new VHSectionDividerItem(v);
                break;
            }

            case 9:{
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_act_section_header, parent, false);
                viewHolder = new VHSectionHeaderItem(v);
                break;
            }

            case 10:{
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_act_msgs_more_btn, parent, false);
                viewHolder = new VHMsgMoreBtnItem(v);
                break;
            }

			case 11:{
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_enrolled_member_item,
						parent, false);
				viewHolder = new VHEnrollMemberInfoViewItem(v);

				break;
			}

            default:
                break;
        }

        return viewHolder;
    }

    /**
     * Exactly one of the instanceof blocks below applies to a given holder, and its cast of
     * getItem(position) relies on getItemViewType having chosen that holder for the element's
     * type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: ");

        if(holder instanceof VHCoverViewItem){
            DetailCoverBean coverBean = (DetailCoverBean)getItem(position);
			// Category 3 marks a public activity; any other category hides the type and area views
			// below.
			mbPubAct = coverBean.getCategory() == 3? true : false ;
            long actId = coverBean.getActId();
            // These fields are stored for later use: image rows, onBrowseImage and
            // onGenQrCodeImage read them after the cover has bound.
            mActId = actId;
            mCreator = coverBean.getUserId();
            mbDraft = coverBean.isDraft();

            VHCoverViewItem viewHolder = (VHCoverViewItem)holder;

			// hide type and area if it is not a public activity
			if(!mbPubAct){
				viewHolder.mCoverTypeLlyt.setVisibility(View.GONE);
				viewHolder.mCoverAreaTV.setVisibility(View.GONE);
			}

            // getCoverImgName returns an empty name when there is no cover; then imageUrl stays
            // null and the local branch below is used.
            String coverName =
                    WEAActivityHelper.getInstance().getCoverImgName(actId, true);
            String imageUrl = (TextUtils.isEmpty(coverName)) ? null :
                    WEAActivityHelper.getInstance().getRemoteUrlOfImage(mCreator, coverName);

            // Builds the local path as storage image dir + separator + name; with an empty name
            // the empty string is passed through unchanged.
            String localImageUrl = coverName ;
            if(!TextUtils.isEmpty(coverName)){
                localImageUrl = FrameworkUtil.getAppInfoStorageImgDir() + File.separator + coverName ;
            }
            viewHolder.mCoverImgView.setTag(TAG);
            // if it's draft, load the local image
            if(mbDraft || TextUtils.isEmpty(coverName)){
                WEAActivityHelper.getInstance().setLocalImage(localImageUrl,
                        viewHolder.mCoverImgView, mSimpleImgLoader, 0, 0);
            }else{ // released act, get pic from network
                mImageLoader.get(imageUrl, ImageLoader.getImageListener(viewHolder.mCoverImgView,
                        R.drawable.act_pt_default_pic_03,
                        R.drawable.act_pt_default_pic_01));
            }

            int updatedColor = ContextCompat.getColor(mContext, R.color.m_orange_1);
            int defaultColor = ContextCompat.getColor(mContext, R.color.main_text_color_grey);

            // Setting likes_has_new_tag
            if ((coverBean.getLikesMsgsTag() & 1) > 0) {
                viewHolder.likesNumTV.setTextColor(updatedColor);
            } else {
                viewHolder.likesNumTV.setTextColor(defaultColor);
            }

            // Setting msgs_has_new_tag
            if ((coverBean.getLikesMsgsTag() & 2) > 0) {
                viewHolder.msgsNumTV.setTextColor(updatedColor);
            } else {
                viewHolder.msgsNumTV.setTextColor(defaultColor);
            }

            // The likes icon shows a separate drawable when the current user has already liked the
            // activity.
            if(coverBean.isLikedByMe()){
                viewHolder.likesImgV.setImageResource(R.drawable.likes_style_with_me_sel);
            }else{
                viewHolder.likesImgV.setImageResource(R.drawable.likes_style_sel);
            }

            // Concatenating with "" turns the int counts into strings, so setText takes them as
            // text and not as string resource ids.
            viewHolder.likesNumTV.setText(""+coverBean.getLikesNum());
            viewHolder.msgsNumTV.setText(""+coverBean.getMsgsNum());

            boolean beDraft = coverBean.isDraft();

            // A draft cannot be liked or commented on, so all four like and message views are
            // disabled for it.
            viewHolder.msgsImgV.setEnabled(!beDraft);
            viewHolder.msgsNumTV.setEnabled(!beDraft);
            viewHolder.likesImgV.setEnabled(!beDraft);
            viewHolder.likesNumTV.setEnabled(!beDraft);

            // Category 1 hides the message icon and count; every other category shows them, which
            // also resets a recycled holder.
            if (coverBean.getCategory() == 1) {
                viewHolder.msgsImgV.setVisibility(View.GONE);
                viewHolder.msgsNumTV.setVisibility(View.GONE);
            }else{
                viewHolder.msgsImgV.setVisibility(View.VISIBLE);
                viewHolder.msgsNumTV.setVisibility(View.VISIBLE);
            }

            viewHolder.mCoverTitleTV.setText(coverBean.getTitle());
            viewHolder.mCoverBeginTimeTV.setText(coverBean.getBeginDate());
            viewHolder.mCoverTypeTV.setText(coverBean.getPubType());
            viewHolder.mCoverAreaTV.setText(coverBean.getPubArea());
            viewHolder.mCoverAddressTV.setText(coverBean.getAddress());

            // The tag strings are only used as tags for these views; MyOnClickListener decides
            // what to do from the clicked view's id, so the likes and message views can pass an
            // empty tag.
            viewHolder.mCoverImgView.setOnClickListener(new MyOnClickListener(position,
                    "coverImage"));
            viewHolder.mCoverAddressLlyt.setOnClickListener(new MyOnClickListener(position,
                    "addressBtn"));

            viewHolder.likesImgV.setOnClickListener(new MyOnClickListener(position, ""));
            viewHolder.likesNumTV.setOnClickListener(new MyOnClickListener(position, ""));
            viewHolder.msgsImgV.setOnClickListener(new MyOnClickListener(position, ""));
            viewHolder.msgsNumTV.setOnClickListener(new MyOnClickListener(position, ""));

        }

        // Picks one of several format strings from three things: whether enrolling is needed,
        // whether the activity is simple-private, and whether members are waiting for approval.
        if(holder instanceof VHEnrollInfoViewItem){
            VHEnrollInfoViewItem viewHolder = (VHEnrollInfoViewItem)holder;

            DetailEnrollInfoBean enrollInfoBean = (DetailEnrollInfoBean) getItem(position);
            int enrolledNum = enrollInfoBean.getEnrolledNum();
            int maxNum = enrollInfoBean.getMaxNum();
            int membersApprovingNum = enrollInfoBean.getApprovingNum();

            CharSequence enrollInfo = "";

            if (enrollInfoBean.isNeedEnroll()) {
                if(mContext.isSimplePrivateAct()){
                    if(membersApprovingNum <= 0){
                        // In the simple-private branch, a maxNum of 0 or 100000 picks the no-limit
                        // string, which only shows the enrolled count.
                        if(maxNum == 0 || maxNum == 100000){
                            enrollInfo = mContext.getString(R.string.detail_enroll_nolimit_title_simple, enrolledNum);
                        }else{
                            enrollInfo = mContext.getString(R.string.detail_enroll_limited_title_simple, maxNum, enrolledNum);
                        }
                    }else{
                        if(maxNum == 0 || maxNum== 100000){
                            enrollInfo = mContext.getString(R.string.detail_enroll_nolimit_title_simple_approving,
                                    enrolledNum, membersApprovingNum);
                        }else{
                            // The first argument is the limit plus the approving count, so with
                            // maxNum 10, enrolledNum 5 and 2 approving, the string gets 12, 5, 2.
                            enrollInfo = mContext.getString(R.string.detail_enroll_limited_title_simple_approving,
                                    (maxNum+membersApprovingNum), enrolledNum, membersApprovingNum);
                        }
                    }
                }else{ // for public or group activity
                    // Outside the simple-private branch only 100000 selects the no-limit strings;
                    // a maxNum of 0 falls through to the limited strings.
                    if (maxNum == 100000) {
                        if(membersApprovingNum > 0){
                            // When members are waiting, public activities use the "paying" wording
                            // and group activities use the "approving" wording, with the same
                            // arguments.
                            if(mContext.isPublicAct()){
                                enrollInfo = mContext.getString(R.string.detail_enroll_nolimit_title_paying,
                                        enrolledNum, membersApprovingNum);
                            }else{
                                enrollInfo = mContext.getString(R.string.detail_enroll_nolimit_title_approving,
                                        enrolledNum, membersApprovingNum);
                            }
                        }else{
                            enrollInfo = mContext.getString(R.string.detail_enroll_nolimit_title, enrolledNum);
                        }
                    }else{
                        if(membersApprovingNum > 0){
                            if(mContext.isPublicAct()){
                                enrollInfo = mContext.getString(R.string.detail_enroll_limited_title_paying,
                                        maxNum, enrolledNum, membersApprovingNum);
                            }else{
                                enrollInfo = mContext.getString(R.string.detail_enroll_limited_title_approving,
                                        maxNum, enrolledNum, membersApprovingNum);
                            }
                        }else{
                            enrollInfo = mContext.getString(R.string.detail_enroll_limited_title, maxNum, enrolledNum);
                        }
                    }
                }
            }else{
                // When enrolling is not needed, the simple-private wording ignores the approving
                // count.
                if(mContext.isSimplePrivateAct()) {
                    enrollInfo = mContext.getString(R.string.detail_notneed_enroll_title_simple, enrolledNum);
                }else{
                    if(membersApprovingNum > 0){
                        enrollInfo = mContext.getString(R.string.detail_notneed_enroll_title_approving,
                                enrolledNum, membersApprovingNum);
                    } else {
                        enrollInfo = mContext.getString(R.string.detail_notneed_enroll_title, enrolledNum);
                    }
                }
            }

            viewHolder.limitedInfoTV.setText(enrollInfo);
            // Tapping the whole enroll row reaches onLimitedEnroll, which calls the callback's
            // onEnrollInfoRowClick.
            viewHolder.limitedInfoRlyt.setOnClickListener(new MyOnClickListener(position,
                    "limitedInfo"));
        }

		if(holder instanceof VHEnrollMemberInfoViewItem){
			VHEnrollMemberInfoViewItem viewHolder = (VHEnrollMemberInfoViewItem)holder;
			final DetailEnrollMemberInfoBean memberBean = (DetailEnrollMemberInfoBean) getItem(position);

			viewHolder.titleTV.setText(memberBean.getCapation());

			// The badge shows the joined count only when it is above 1; a count of 1 or less hides
			// it.
			int numJoined = memberBean.getNumJoined();

			// Reads the current visibility first so that setVisibility is only called when the
			// state actually changes on a recycled holder.
			int visible = viewHolder.badgeV.getVisibility();
			if (numJoined > 1) {
				if (visible != View.VISIBLE) {
					viewHolder.badgeV.setVisibility(View.VISIBLE);
				}

				viewHolder.badgeV.setText("" + numJoined);
			} else {
				if (visible == View.VISIBLE) {
					viewHolder.badgeV.setVisibility(View.GONE);
				}
			}

			// The position is copied into a final local so the anonymous click listener below can
			// capture it.
			final int pos = position ;

			// load photo by volley
			viewHolder.imageV.setTag(TAG);
			String url = memberBean.getImgUrl();
			// A recycled holder may still have a request running for its previous row; cancelling
			// it stops a late response from drawing the wrong portrait into this view.
			if (viewHolder.imageRequest != null) {
				viewHolder.imageRequest.cancelRequest();
			}
			viewHolder.imageRequest = mImageLoader.get(url, ImageLoader.getImageListener(viewHolder.imageV,
					R.drawable.default_user_logo_circle,
					R.drawable.default_user_logo_circle));

			// Unlike other rows, this click calls onUserItemClick directly instead of going
			// through MyOnClickListener.
			viewHolder.itemLlyt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (memberBean != null) {
						long userId = memberBean.getUserId();
						mAdapterClickLister.onUserItemClick(pos, userId);
					}
				}
			});
		}

        if(holder instanceof VHTimeInfoViewItem){
            VHTimeInfoViewItem viewHolder = (VHTimeInfoViewItem)holder;
            DetailTimeInfoBean bean = (DetailTimeInfoBean) getItem(position);
            viewHolder.beginTmCntTV.setText(bean.getBeginTime());
            viewHolder.endTmCntTV.setText(bean.getEndTime());
            viewHolder.enrolledTmCntTV.setText(bean.getEnrollEndTime());
            String fee = bean.getFeeInfo();
            // When the fee text counts as free and is numeric, it is replaced with a fixed "free"
            // label; non-numeric free text is shown as it is.
            boolean isFree =  WEAActivityHelper.getInstance().isFreeForActPay(fee);
            if(isFree && WEAActivityHelper.getInstance().isNumericForActPay(fee)){
                fee = "免费";
            }
            viewHolder.feeCntTV.setText(fee);

            String cfgRefundStr = bean.getCfgRefund();
            // The refund line is shown only for a paid numeric fee; any other paid fee text sets
            // it INVISIBLE so the row keeps its height. For free fees its visibility is not
            // touched.
            if(!isFree){
                if(WEAActivityHelper.getInstance().isNumericForActPay(fee)){
                    viewHolder.cfgRefundTV.setVisibility(View.VISIBLE);
                    viewHolder.cfgRefundTV.setText(
                            WEAActivityHelper.getInstance().displayRefundCondition(mContext,
                                    cfgRefundStr, true));
                }else{// for other characters, just make the view place no change
                    viewHolder.cfgRefundTV.setVisibility(View.INVISIBLE);
                }
            }

            long creator = bean.getCreatorId();
            viewHolder.creatorTV.setText(bean.getCreatorName());
            viewHolder.createdTimeTV.setText(bean.getCreatedTime());

            //set the user photo value
            String imgUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(bean.getCreatorId(), true);
            // The creator's portrait URL comes from WEAUserHelper and loads through Volley with
            // the round default logo for both loading and error.
            mImageLoader.get(imgUrl, ImageLoader.getImageListener(((VHTimeInfoViewItem) holder).pvImgV,
                    R.drawable.default_user_logo_circle, R.drawable.default_user_logo_circle));

            // The creator id is passed as a decimal string tag; MyOnClickListener parses it back
            // with Long.valueOf when the name or portrait is tapped.
            viewHolder.creatorTV.setOnClickListener(new MyOnClickListener(position, ""+creator));
            viewHolder.pvImgV.setOnClickListener(new MyOnClickListener(position, ""+creator));
            viewHolder.qrcodeRlyt.setOnClickListener(new MyOnClickListener(position, "qrcodeTV"));

            // Simple-private activities have no enroll deadline or fee, so those two rows are
            // hidden.
            if(mContext.isSimplePrivateAct()){
                viewHolder.enrolledTimeRlyt.setVisibility(View.GONE);
                viewHolder.feeRlyt.setVisibility(View.GONE);
            }

        }

        if (holder instanceof VHSectionHeaderItem) {
            VHSectionHeaderItem viewHolder = (VHSectionHeaderItem)holder;

            DetailSectionHeaderBean bean = (DetailSectionHeaderBean) getItem(position);
            viewHolder.titleTV.setText(bean.getTitle());

            // The button and the title both open the message board when isShowBtn is true;
            // otherwise the title listener is cleared so a recycled header stops reacting.
            if (bean.isShowBtn()) {
                viewHolder.rightBtn.setVisibility(View.VISIBLE);

                viewHolder.rightBtn.setOnClickListener(new MyOnClickListener(position, "messageBtn"));
                viewHolder.titleTV.setOnClickListener(new MyOnClickListener(position, "messageBtn"));
            } else {
                viewHolder.rightBtn.setVisibility(View.GONE);
                viewHolder.titleTV.setOnClickListener(null);
            }
        }

        if (holder instanceof VHTextViewItem) {
            ShowTextBean textBean = (ShowTextBean) getItem(position);
            CharSequence spanStr = "";
				// 10 is the fallback size and also the threshold: only sizes above 10 are applied
				// in sp, so 10 or less keeps the size from the layout.
				int defaultSize = 10;
            if(textBean != null) {
                spanStr = textBean.getSpanText();
	            defaultSize = textBean.getDefaultSize();
            }

            VHTextViewItem viewHolder = (VHTextViewItem)holder;

            // 对于详情页，不采用默认的字体大小设置
	        if(defaultSize > 10){
		        viewHolder.textTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultSize);
	        }

            viewHolder.textTV.setText(spanStr);

            // for the first text view, add a top margin
            if(position == 0){
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT));
                int margin = 8;
                params.setMargins(0, margin, 0, 0);
                viewHolder.textTV.setLayoutParams(params);
            }
        }

        if(holder instanceof VHImageViewItem) {
            VHImageViewItem viewHolder = (VHImageViewItem) holder;
            // Cancels a pending network request left on this recycled holder before it is reused
            // for another image.
            if (viewHolder.imageRequest != null) {
                viewHolder.imageRequest.cancelRequest();
            }

            ImageBean elementBean = (ImageBean) getItem(position);
            String imgName = elementBean.getImgPath();
            Bitmap bmp;
            // Drafts read the image path as a local file and scale it to the screen width measured
            // in onCreateViewHolder.
            if(mbDraft) {
                bmp = BitmapUtil.getScaledBitmap(imgName, mScreenWidth);
                viewHolder.imageV.setImageBitmap(bmp);
            }else{
                String imgUrl = WEAActivityHelper.getInstance().getRemoteUrlOfImage(mCreator, imgName);
	            // An empty remote URL leaves the method early, so no click listener is attached to
	            // this image.
	            if (TextUtils.isEmpty(imgUrl)) {
		            return;
	            }

	            // Only URLs containing "http:" are sent to Volley; any other URL makes no request
	            // here.
	            boolean bWebImage = (imgUrl != null && imgUrl.contains("http:"))? true : false;

	            if (bWebImage) {
                    if(mImageLoader == null){
                        return;
                    }
                    viewHolder.imageRequest = mImageLoader.get(imgUrl, ImageLoader.getImageListener(viewHolder.imageV,
                            R.drawable.act_pt_default_pic_03,
                            R.drawable.act_pt_default_pic_01));
                }
            }

            // The tap reaches onBrowseImage with "contentImages", which collects the image URLs
            // and opens the viewer at the tapped one.
            viewHolder.imageV.setOnClickListener(new MyOnClickListener(position,
                    "contentImages"));

        }

        if (holder instanceof VHScheduleViewItem) {
            VHScheduleViewItem viewHolder = (VHScheduleViewItem)holder;
            DetailScheduleInfoBean bean = (DetailScheduleInfoBean) getItem(position);

            // A schedule bean whose date is the literal string "empty" shows the empty-schedule
            // text instead of the three columns.
            if(bean.getSchdDate() != null && bean.getSchdDate().equals("empty")){
                viewHolder.detailScheduleLlyt.setVisibility(View.GONE);
                viewHolder.emptyTV.setVisibility(View.VISIBLE);
            }else{
                viewHolder.detailScheduleLlyt.setVisibility(View.VISIBLE);
                viewHolder.emptyTV.setVisibility(View.GONE);

                viewHolder.column1TV.setText(bean.getSchdDate());
                viewHolder.column2TV.setText(bean.getSchdTime());
                viewHolder.column3TV.setText(bean.getSchdDesc());
            }
        }

        if (holder instanceof VHMessageViewItem) {

            VHMessageViewItem viewHolder = (VHMessageViewItem)holder;
            DetailMessageInfoBean bean = (DetailMessageInfoBean) getItem(position);

            // Formats the send time through DateUtil with three boolean options and shows the
            // result beside the sender.
            String sentTimeShow = DateUtil.outputDateStingWithRecentThreeDays(bean.getSendTime(),
                    true, true, false);
            SpannableStringBuilder senderInfo = WEAActivityHelper.getInstance().
                    genAttributedSenderWithReceiver(bean.getSenderName(), bean.getReceiverName());
            viewHolder.senderTV.setText(senderInfo);
            viewHolder.sentTimeTV.setText(sentTimeShow);
            viewHolder.descTV.setText(bean.getMessage());

            // The sender id goes into the tag as a string so that tapping the sender name opens
            // that user through onNickNameView.
            viewHolder.senderTV.setOnClickListener(new MyOnClickListener(position, ""+bean.getSenderId()));
        }

        if(holder instanceof VHMsgMoreBtnItem){
            VHMsgMoreBtnItem viewHolder = (VHMsgMoreBtnItem)holder;
            viewHolder.centerBtn.setOnClickListener(new MyOnClickListener(position, "messageBtn"));
        }

    }

    /**
     * Turns the element's RTConstants type into the view-type number used by onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        Log.d(TAG, "getItemViewType: pos:"+position);

        // Stays -1 when getItem returns null for an out-of-range position or when the element type
        // matches no case.
        int viewType = -1;
        if(getItem(position) !=null){
            int tmpViewType = getItem(position).getType();

            // map the element kind to the view type
            switch (tmpViewType){

                case RTConstants.TYPE_COVER:
                    viewType = 0;
                    break;
                case RTConstants.TYPE_ENROLL_INFO:
                    viewType = 1;
                    break;
                case RTConstants.TYPE_TIME_INFO:
                    viewType = 2;
                    break;
                case RTConstants.TYPE_PUBLISHER:
                    // Publisher elements map to 3.
                    viewType = 3;
                    break;
                case RTConstants.TYPE_TEXT:
                    viewType = 4;
                    break;
                case RTConstants.TYPE_IMAGE:
					viewType = 5;
					break;
                case RTConstants.TYPE_SCHEDULE:
					viewType = 6;
					break;
                case RTConstants.TYPE_MESSAGE:
					viewType = 7;
					break;
                case RTConstants.TYPE_SECTION_DIVIDER:
					viewType = 8;
					break;
				case RTConstants.TYPE_SECTION_HEADER:
					viewType = 9;
					break;
				case RTConstants.TYPE_MESSAGE_MORE_BTN:
					viewType = 10;
					break;
                case RTConstants.TYPE_ENROLL_MEMBER:
					viewType = 11;
					break;
            }

        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Returns null instead of throwing when the list is null or the position is outside 0 to size
     * - 1.
     */
    public ElementBean getItem(int position) {
        Log.d(TAG, "getItem: pos:"+position);
        return (mDataList == null || position >= mDataList.size() ||
                position < 0)? null : mDataList.get(position);
    }

	/**
	 * Show the user info of the clicked nick name or portrait
	 *
	 * @param caller     the caller
	 * @param pos        the row position
	 * @param senderId   the senderId value
	 */
	public void onNickNameView(View caller, int pos, long senderId) {
		// if is not valid holder, return now
		if(pos == RecyclerView.NO_POSITION || mAdapterClickLister == null){
			return;
		}

		// Passes the user id, already parsed from the view's tag by MyOnClickListener, to the
		// callback.
		mAdapterClickLister.onUserItemClick(pos, senderId);
	}

	/**
	 * Implement the image view zoom in activity
	 *
	 * @param caller     the caller
	 * @param pos        the row position
	 * @param operTag    the operation tag: cover image or content image list
	 */
	public void onBrowseImage(View caller, int pos, String operTag) {
		// if is not valid holder, return now
		if(pos == RecyclerView.NO_POSITION || mAdapterClickLister == null){
			return;
		}

		// Builds the cover URL again from the stored activity and creator ids, calling
		// getCoverImgName with false here where binding passed true.
		if (operTag.equals("coverImage")) {
			String coverName =
					WEAActivityHelper.getInstance().getCoverImgName(mActId, false);
			String imageUrl = (TextUtils.isEmpty(coverName))? null :
					WEAActivityHelper.getInstance().getRemoteUrlOfImage(mCreator, coverName);
			// The cover is shown alone: a one-element list, start index 0, and true as the
			// callback's last argument, while content images pass false.
			List<String> urls = new ArrayList<String>(1);
			urls.add(imageUrl);
			mAdapterClickLister.onBrowseImages(urls, 0, true);

		} else if (operTag.equals("contentImages")) {
			// Checks the row position against the list size again, because the list may have
			// changed since the listener was created.
			if (pos >= mDataList.size()) {
				return;
			}
			ElementBean bean = mDataList.get(pos);
			if (bean.getType() == RTConstants.TYPE_IMAGE) {
				final String imgClicked = ((ImageBean) bean).getImgPath();

				// Collects every image element in the list, so the viewer can page through all
				// content images and not just the one tapped.
				Collection<ElementBean> filters = PredicateUtils.filter(mDataList, new IPredicate<ElementBean>() {
					@Override
					public boolean apply(ElementBean objectOfA) {
						return objectOfA.getType() == RTConstants.TYPE_IMAGE;
					}
				});

				// indexIs is the clicked path's position among the collected image URLs. If the same
				// path appears twice, the last match wins.
				List<ElementBean> imgBeanList = new ArrayList<ElementBean>(filters);
				int size = imgBeanList.size();

				List<String> ulrList = new ArrayList<String>(size);
				int indexIs = 0;
				// Images whose remote URL is empty are skipped, so indexes shift: with images A, B
				// and C where B has no URL, the list is [A, C] and tapping C gives index 1.
				for (int i = 0; i < size; i++) {
					ImageBean imgBean = (ImageBean) imgBeanList.get(i);
					if (imgBean != null) {
						String imgName = imgBean.getImgPath();
						String imgUrl = WEAActivityHelper.getInstance().getRemoteUrlOfImage(mCreator, imgName);
						if(!TextUtils.isEmpty(imgUrl)){
							ulrList.add(imgUrl);
							if (imgClicked.equals(imgName)) {
								indexIs = ulrList.size() - 1;
							}
						}
					}
				}
				mAdapterClickLister.onBrowseImages(ulrList, indexIs, false);
            }

        }
    }

	/**
	 * index tells which view was tapped: 0 for the like icon, 1 for the like count and 2 for the
	 * message icon or count, as set by MyOnClickListener.
	 */
	public void onLikeMsgView(View caller, int index, int pos) {

		// if is not valid holder, return now
		if(pos == RecyclerView.NO_POSITION || mAdapterClickLister == null){
			return;
		}

		mAdapterClickLister.onLikeOrMsgsClick(index, pos); // will be 0,1,2
    }

	/**
	 * To handle the entire row click event (for use by the list item)
	 *
	 * @param caller     the caller
	 * @param pos        the row position
	 */
	public void onEntireRow(View caller, int pos) {
		// if is not valid holder, return now
		if(pos == RecyclerView.NO_POSITION || mAdapterClickLister == null){
			return;
		}

		// Forwards the position of a tapped view whose id has no case of its own in
		// MyOnClickListener.
		mAdapterClickLister.onRecyclerItemClick(pos);
	}

	/**
	 * Handle the click on the enroll info row
	 *
	 * @param caller     the caller
	 * @param pos        the row position
	 */
	public void onLimitedEnroll(View caller, int pos) {

		// if is not valid holder, return now
		if(pos == RecyclerView.NO_POSITION || mAdapterClickLister == null){
			return;
		}
		// Forwards without the position, because the callback's onEnrollInfoRowClick takes no
		// arguments.
		mAdapterClickLister.onEnrollInfoRowClick();
	}

	/**
	 * Check the address value here
	 *
	 * @param caller    the caller
	 * @param pos 	      the row position
	 */
	public void onAddressBtn(View caller, int pos) {
		// if is not valid holder, return now
		if(pos == RecyclerView.NO_POSITION || mAdapterClickLister == null){
			return;
		}

		// Forwards without arguments once the position is valid and a callback exists.
		mAdapterClickLister.onAddressBtnClick();
	}

	/**
	 * Open the message board view
	 *
	 * @param caller    the caller
	 * @param pos 	      the row position
	 */
	public void openMsgBoardView(View caller, int pos) {

		// if is not valid holder, return now
		if(pos == RecyclerView.NO_POSITION || mAdapterClickLister == null){
			return;
		}

		// Shared by the section header title, its button and the "more messages" button.
		mAdapterClickLister.onMsgMoreBtnClick();
	}

	/**
	 * Generate the QR code image; drafts have none
	 *
	 * @param caller  the caller
	 * @param pos	  the row position
	 * @param operTag tag sent by caller to decide actions
	 */
	public void onGenQrCodeImage(View caller, int pos, String operTag){
		// The draft check runs first, so a draft shows the toast even when the position or
		// callback is invalid.
		if(mbDraft) {
			MsgUtil.showToast(mContext, "草稿没有二维码哦");
		}else if(pos != RecyclerView.NO_POSITION && mAdapterClickLister != null) {
			mAdapterClickLister.onGenQrCodeImageClick();
		}
	}

	//--------------------------------------------------------------------------------------------
    // click listener dispatching by view id
	//--------------------------------------------------------------------------------------------
	class MyOnClickListener implements View.OnClickListener {

		/**
		 * Position is fixed when the listener is created during binding and is not refreshed if
		 * the row moves later.
		 */
		int position;
		/**
		 * Holds a decimal user id for the sender and publisher views; for other views it only
		 * labels the action.
		 */
		String operTag;

		public MyOnClickListener(int pos, String tag) {
			position = pos;
			operTag = tag;
		}

		@Override
		public void onClick(View view) {
			// Dispatches on the clicked view's id, so one listener class serves every row type and
			// the same tag can mean different things on different views.
			switch (view.getId()) {
				case R.id.detail_act_section_header_tv:
				case R.id.detail_act_section_header_btn:
				case R.id.detail_act_msgs_more_btn:
                    openMsgBoardView(view, position);    break;
				case R.id.detail_act_msg_item_sender_tv:
					if (operTag != null) {
						// Long.valueOf throws NumberFormatException if the tag is not a decimal
						// number, so only numeric id strings may be passed for sender views.
						long senderId = Long.valueOf(operTag);
						onNickNameView(view, position, senderId);
					} break;
				case R.id.detail_act_enrollinfo_rlyt:
					onLimitedEnroll(view, position);    break;
				case R.id.detail_act_cover_address_llyt:
				case R.id.detail_cover_address_img_btn:
				case R.id.detail_act_cover_address_tv:
					onAddressBtn(view, position);    break;
				case R.id.detail_cover_like_imgv:
					onLikeMsgView(view, 0, position);    break;
				case R.id.detail_cover_like_num_tv:
					onLikeMsgView(view, 1, position);    break;
				case R.id.detail_cover_msgs_imgv:
				case R.id.detail_cover_msgs_num_tv:
					onLikeMsgView(view, 2, position);    break;
				case R.id.detail_act_cover_imgv:
					onBrowseImage(view, position, "coverImage");    break;
				case R.id.detail_act_qrcode_rlyt:
					onGenQrCodeImage(view, position, "qrcodeTV");    break;
				case R.id.detail_act_publisher_imgV:
				case R.id.detail_act_publisher_tv:
					if (operTag != null) {
						// Same parsing as for the sender: the tag set during time-info binding is
						// the creator id as a string.
						long creatorId = Long.valueOf(operTag);
						onNickNameView(view, position, creatorId);
					} break;
				case R.id.detail_content_item_imgv:
					onBrowseImage(view, position, "contentImages");    break;

				default:
					// Any view whose id has no case here is treated as a tap on the whole row.
					onEntireRow(view, position);    break;
			}
		}
	}

	//--------------------------------- cover image --------------------------------//
	class VHCoverViewItem extends RecyclerView.ViewHolder {
		/**
		 * Cover holder: looks up each view by id once, so binding only sets values, visibility and
		 * listeners.
		 */
		private CircleNetworkImageView mCoverImgView;
		private TextView mCoverBeginTimeTV, mCoverTitleTV;
		private LinearLayout mCoverTypeLlyt;
		private TextView mCoverTypeTV, mCoverAreaTV;
		private LinearLayout mCoverAddressLlyt;
		private ImageButton mCoverAddressImgBtn;
		private TextView mCoverAddressTV;
		TextView likesNumTV, msgsNumTV;
		ImageView likesImgV, msgsImgV;
		LinearLayout msgsLlyt;

		/**
		 * The address image button is stored but no listener is set on it during binding; only the
		 * address layout gets one.
		 */
		public VHCoverViewItem(View itemView) {
			super(itemView);
			mCoverImgView = (CircleNetworkImageView) itemView.findViewById(R.id.detail_act_cover_imgv);
			mCoverBeginTimeTV = (TextView) itemView.findViewById(R.id.detail_act_cover_begin_date_tv);
			mCoverTitleTV = (TextView) itemView.findViewById(R.id.detail_act_cover_title_tv);
			mCoverTypeLlyt = (LinearLayout)itemView.findViewById(R.id.detail_act_cover_type_llyt);
			mCoverTypeTV = (TextView) itemView.findViewById(R.id.detail_act_cover_type_tv);
			mCoverAreaTV = (TextView) itemView.findViewById(R.id.detail_act_cover_area_tv);
			mCoverAddressLlyt = (LinearLayout)itemView.findViewById(R.id.detail_act_cover_address_llyt);
			mCoverAddressImgBtn = (ImageButton) itemView.findViewById(R.id.detail_cover_address_img_btn);
			mCoverAddressTV = (TextView) itemView.findViewById(R.id.detail_act_cover_address_tv);

			likesNumTV = (TextView) itemView.findViewById(R.id.detail_cover_like_num_tv);
			msgsNumTV = (TextView) itemView.findViewById(R.id.detail_cover_msgs_num_tv);
			likesImgV = (ImageView) itemView.findViewById(R.id.detail_cover_like_imgv);
			msgsImgV = (ImageView) itemView.findViewById(R.id.detail_cover_msgs_imgv);
			// Container around the likes and messages views; binding does not use it.
			msgsLlyt = (LinearLayout) itemView.findViewById(R.id.detail_act_cover_likes_msgs_llyt);

		}
	}

	//--------------------------- enroll info for detail activity -------------------------------//
	class VHEnrollInfoViewItem extends RecyclerView.ViewHolder {
		/**
		 * Enroll holder: the whole RelativeLayout is the click target, and the TextView holds the
		 * composed enroll sentence.
		 */
		RelativeLayout limitedInfoRlyt;
		TextView limitedInfoTV;
		TextView enrolledHintTV;
		public VHEnrollInfoViewItem(View itemView) {
			super(itemView);

			limitedInfoRlyt = (RelativeLayout) itemView.findViewById(R.id.detail_act_enrollinfo_rlyt);
			limitedInfoTV = (TextView) itemView.findViewById(R.id.detail_act_enrollinfo_tv);
			enrolledHintTV = (TextView) itemView.findViewById(R.id.detail_act_enrolled_hint_tv);
		}
	}

	//------------------------------- enrolled member info ------------------------------------//
	class VHEnrollMemberInfoViewItem extends RecyclerView.ViewHolder {
		LinearLayout itemLlyt;
		CircleNetworkImageView imageV;
		TextView badgeV;
		TextView titleTV;
		/**
		 * Keeps the last Volley request made for this holder so the next binding can cancel it
		 * before starting a new one.
		 */
		ImageLoader.ImageContainer imageRequest;

		public VHEnrollMemberInfoViewItem(View itemView){
			super(itemView);

			itemLlyt = (LinearLayout) itemView.findViewById(R.id.detail_act_enrolled_member_item_llyt);
			imageV = (CircleNetworkImageView) itemView.findViewById(R.id.detail_enrolled_item_imageV);
			badgeV = (TextView)itemView.findViewById(R.id.detail_enrolled_item_image_badge);
			titleTV = (TextView) itemView.findViewById(R.id.detail_enrolled_item_title_tv);
		}
	}

	//---------------------------------- time info for detail activity -------------------------------//
	class VHTimeInfoViewItem extends RecyclerView.ViewHolder {
		TextView beginTmTitleTV, beginTmCntTV;
		TextView endTmTitleTV, endTmCntTV;
		RelativeLayout enrolledTimeRlyt;
		TextView enrolledTmTitleTV, enrolledTmCntTV;
		RelativeLayout feeRlyt;
		TextView feeTitleTV, feeCntTV, cfgRefundTV;
		RelativeLayout qrcodeRlyt;
		TextView qrcodeTV;
		NetworkImageView pvImgV;
		TextView  creatorTV, createdTimeTV;

		public VHTimeInfoViewItem(View itemView) {
			super(itemView);
			// The begin, end, enroll-deadline and fee rows reuse one layout with the same child
			// ids, so each lookup is scoped to its own row container and not to itemView.
			RelativeLayout rlyt = (RelativeLayout) itemView.findViewById(R.id.detail_act_begin_time_rlyt);
			beginTmTitleTV = (TextView) rlyt.findViewById(R.id.cmn_title_detail_btn_title_tv);
			beginTmCntTV = (TextView) rlyt.findViewById(R.id.cmn_title_detail_btn_detail_tv);
			// Titles are fixed per row, so they are set once when the holder is created instead of
			// on every bind.
			beginTmTitleTV.setText(R.string.act_begin_tm_title);

			rlyt = (RelativeLayout) itemView.findViewById(R.id.detail_act_end_time_rlyt);
			endTmTitleTV = (TextView) rlyt.findViewById(R.id.cmn_title_detail_btn_title_tv);
			endTmCntTV = (TextView) rlyt.findViewById(R.id.cmn_title_detail_btn_detail_tv);
			endTmTitleTV.setText(R.string.act_end_tm_title);

			enrolledTimeRlyt = (RelativeLayout) itemView.findViewById(R.id.detail_act_enrolled_time_rlyt);
			enrolledTmTitleTV = (TextView) enrolledTimeRlyt.findViewById(R.id.cmn_title_detail_btn_title_tv);
			enrolledTmCntTV = (TextView) enrolledTimeRlyt.findViewById(R.id.cmn_title_detail_btn_detail_tv);
			enrolledTmTitleTV.setText(R.string.act_enrolled_tm_title);

			// fee info
			feeRlyt = (RelativeLayout) itemView.findViewById(R.id.detail_act_fee_rlyt);
			feeTitleTV = (TextView) feeRlyt.findViewById(R.id.cmn_title_detail_btn_title_tv);
			feeCntTV = (TextView) feeRlyt.findViewById(R.id.cmn_title_detail_btn_detail_tv);
			// Extra line inside the fee row where binding shows the refund condition.
			cfgRefundTV =  (TextView) feeRlyt.findViewById(R.id.cmn_title_detail_extr_tv);
			feeTitleTV.setText(R.string.act_fee_title);

			qrcodeRlyt = (RelativeLayout) itemView.findViewById(R.id.detail_act_qrcode_rlyt);
			qrcodeTV = (TextView) qrcodeRlyt.findViewById(R.id.detail_act_qrcode_tv);

			// publisher info
			pvImgV = (CircleNetworkImageView) itemView.findViewById(R.id.detail_act_publisher_imgV);
			creatorTV = (TextView) itemView.findViewById(R.id.detail_act_publisher_tv);
			createdTimeTV = (TextView) itemView.findViewById(R.id.detail_act_published_time_tv);
		}
	}

	//------------------------------------- splitter for detail activity ------------------------------//
	class VHSectionDividerItem extends RecyclerView.ViewHolder {
		/**
		 * Divider rows have no data to bind; the holder only wraps the inflated view.
		 */
		public VHSectionDividerItem(View itemView) {
			super(itemView);
		}
	}

	//--------------------------------- section header for detail activity -------------------------------//
	class VHSectionHeaderItem extends RecyclerView.ViewHolder {

		TextView titleTV;
		ImageButton rightBtn;

		public VHSectionHeaderItem(View itemView) {
			super(itemView);
			// Both views are click targets when the header bean asks for a button.
			titleTV = (TextView) itemView.findViewById(R.id.detail_act_section_header_tv);
			rightBtn = (ImageButton) itemView.findViewById(R.id.detail_act_section_header_btn);
		}
	}

	//-------------------------------- text content for detail activity -------------------------------//
	class VHTextViewItem extends RecyclerView.ViewHolder {
		TextView textTV;

		public VHTextViewItem(View itemView) {
			super(itemView);
			// The single TextView receives the element's spanned text and, when it is larger than
			// 10, its size in sp.
			textTV = (TextView) itemView.findViewById(R.id.detail_content_item_tv);
		}
	}

	//-------------------------------- image content for detail activity -------------------------------//
	class VHImageViewItem extends RecyclerView.ViewHolder {
		NetworkImageView imageV;
		/**
		 * Last network request for this holder, cancelled at the start of the next binding.
		 */
		ImageLoader.ImageContainer imageRequest;
		public VHImageViewItem(View itemView) {
			super(itemView);
			imageV = (NetworkImageView) itemView.findViewById(R.id.detail_content_item_imgv);
		}
	}

	//-------------------------------- message board for detail activity -------------------------------//
	class VHMsgMoreBtnItem extends RecyclerView.ViewHolder {
		Button centerBtn;

		public VHMsgMoreBtnItem(View itemView) {
			super(itemView);
			// The only child view; binding gives it a listener that opens the message board.
			centerBtn = (Button) itemView.findViewById(R.id.detail_act_msgs_more_btn);
		}
	}

	//-------------------------------- message board for detail activity -------------------------------//
	class VHMessageViewItem extends RecyclerView.ViewHolder {
		TextView senderTV, sentTimeTV, descTV;

		public VHMessageViewItem(View itemView) {
			super(itemView);
			// Only the sender view gets a click listener when bound; the time and message text
			// stay plain.
			senderTV = (TextView) itemView.findViewById(R.id.detail_act_msg_item_sender_tv);
			sentTimeTV = (TextView) itemView.findViewById(R.id.detail_act_msg_item_sent_time_tv);
			descTV = (TextView) itemView.findViewById(R.id.detail_act_msg_item_desc_tv);
		}
	}

	//-------------------------------- schedule info for detail activity -------------------------------//
	class VHScheduleViewItem extends RecyclerView.ViewHolder {
		/**
		 * The three-column layout and the empty-state text swap visibility depending on whether
		 * the bean's date is the "empty" marker.
		 */
		LinearLayout detailScheduleLlyt;
		TextView column1TV, column2TV, column3TV;
		TextView emptyTV;

		public VHScheduleViewItem(View itemView) {
			super(itemView);
			detailScheduleLlyt = (LinearLayout) itemView.findViewById(R.id.detail_act_schedule_item_llyt);
			column1TV = (TextView) itemView.findViewById(R.id.detail_act_schedule_item_date_tv);
			column2TV = (TextView) itemView.findViewById(R.id.detail_act_schedule_item_time_tv);
			column3TV = (TextView) itemView.findViewById(R.id.detail_act_schedule_item_desc_tv);
			emptyTV = (TextView) itemView.findViewById(R.id.detail_act_empty_schedule_tv);
		}
	}

}
