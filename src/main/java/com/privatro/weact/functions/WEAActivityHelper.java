/*
 * Singleton helper for the activity screens. It turns stored activity beans into list and
 * footprint display models, resolving creator names, cover URLs, counters and the current user's
 * role along the way. It also builds the names and paths of cover, detail-data and content-image
 * files in the local image directory, where files sit at paths produced by
 * StringUtils.genMD5FilePath, and renames or deletes them as draft ids become published ids.
 * Member changes are published to the server through ActivityMgrImpl, and some results are written
 * back locally. State shared across calls is the instance's two managers plus keys persisted
 * through WEAContext: sync flags, the draft id counter, removed-id lists and the liked list. The
 * camera and album helpers start intents with request codes that the calling activity must hand
 * back, with the same image name, to onActivityResult.
 */
package com.privatro.weact.functions;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.common.base.BaseImgAppCompatActivity;
import com.privatro.weact.common.im.RCloudUtil;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.network.utils.WEAJsonHelper;
import com.privatro.weact.common.network.volley.WEASimpleImageLoader;
import com.privatro.weact.database.PubActTypeBeanDaoHelper;
import com.privatro.weact.database.WEAActivityBeanDaoHelper;
import com.privatro.weact.framework.utils.AddressUtil;
import com.privatro.weact.framework.utils.WEAEncryptUtils;
import com.privatro.weact.functions.bo.ActBasicInfoBean;
import com.privatro.weact.functions.bo.ActMemberParcelBO;
import com.privatro.weact.functions.bo.ActScheduleDataModel;
import com.privatro.weact.functions.bo.EActBadgeType;
import com.privatro.weact.functions.bo.EActPublishOperType;
import com.privatro.weact.functions.bo.EActState;
import com.privatro.weact.functions.bo.EnrollItemDataModel;
import com.privatro.weact.functions.bo.WEAActItemDataModel;
import com.privatro.weact.functions.bo.WEABaseActItemDataModel;
import com.privatro.weact.functions.bo.WEAFootprintItem;
import com.privatro.weact.functions.bo.WEAFootprintItemDataModel;
import com.privatro.weact.functions.bo.WEAMyChannelInfoModel;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.sort.WEAActComparator;
import com.privatro.weact.functions.sort.WEAActItemModelComparator;
import com.privatro.weact.othershelper.richtext.richeditor.RichTextEditor;
import com.privatro.weact.othershelper.richtext.spans.BackgroundColorSpan;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.bo.UserFansDataModel;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.HanziToPinyinFirstLetters;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 活动管理类
 * 功能描述： 参与、创建活动的管理逻辑
 */
public class WEAActivityHelper {

    /**
     * Log tag; it is the simple class name, so every log line from this helper is filtered under
     * one tag.
     */
    private static final String TAG = WEAActivityHelper.class.getSimpleName();
    /**
     * Holds the lazily created singleton. It is volatile so the double-checked locking in
     * getInstance never hands out a partly built instance to another thread.
     */
    private static volatile WEAActivityHelper activityHelper;

    /**
     * User manager shared by the display-model builders. It is created in the constructor and
     * re-created on demand if it is ever found null.
     */
    private UserMgrIntf mUserMgr; //需要查询昵称
    /**
     * Activity manager used for member lookups and like updates. publishActivityMemberList and
     * removeActLocally build their own ActivityMgrImpl instead of using this field.
     */
    private ActivityMgrIntf mActMgr;

    /**
     * The five fixed channel names, in display order. genDefaultChannels reads them by index 0 to
     * 4, and genMyChannels marks any channel whose name is in this array as non-removable with no
     * parent.
     */
    private static final String[] mMyChannelsFixed = {"精选", "我发布的", "我参与的", "我关注的", "我被邀的"};

    /**
     * Private, so instances come only from getInstance. Both fields are still null when the
     * constructor runs, so both managers are always created here.
     */
    private WEAActivityHelper() {
        if (mUserMgr == null) {
            mUserMgr = new UserMgrImpl();
        }
        if (mActMgr == null) {
            mActMgr = new ActivityMgrImpl();
        }
    }

    /**
     * Double-checked locking: the first null test skips the lock once the instance exists, and the
     * second test inside the lock stops two threads that both saw null from each building one.
     */
    public static WEAActivityHelper getInstance() {
        if (activityHelper == null) {
            synchronized (WEAActivityHelper.class) {
                if (activityHelper == null) {
                    activityHelper = new WEAActivityHelper();
                }
            }
        }
        return activityHelper;
    }

    /**
     * 根据活动id，拼装封面图片文件名
     *
     * @param actId
     * @return
     */
    public String getCoverImgName(long actId, boolean bThumbnail) {
        // Cover names are "1" + activity id + "_01". For id 42 this gives "142_01". A non-positive
        // id falls back to "1001_01", which is also the name drafts use before they get an id.
        String imgName = null;
        if (actId > 0) {
            imgName = "1" + actId + "_01";
        } else {
            imgName = "1001_01";
        }
        String extName = null;
        // The suffix picks the variant: id 42 gives "142_01_thumbnail.png" for the thumbnail and
        // "142_01.JPG" for the full image.
        if (bThumbnail) {
            extName = "_thumbnail.png";
        } else {
            extName = ".JPG";
        }
        imgName = imgName + extName;
        return imgName;
    }

    /**
     * 根据活动id，拼装没有图像的足迹占位图片名
     *
     * @param actId
     * @return 图片名像
     */
    public String getEmptyFootprintImgName(long actId) {
        // Same pattern as the cover name but with leading digit "2". For id 42 the placeholder is
        // "242_01.JPG", and a non-positive id gives "2001_01.JPG". fillFootPrintDataList uses it
        // when a footprint has no images.
        String imgName = null;
        if (actId > 0) {
            imgName = "2" + actId + "_01";
        } else {
            imgName = "2001_01";
        }
        String extName = ".JPG";
        imgName = imgName + extName;
        return imgName;
    }

    /**
     * 获取远程服务器封面图片网址
     *
     * @param creator
     * @param actId
     * @return
     */
    public String getRemoteUrlOfCoverImage(long creator, long actId, boolean bThumbnail) {
        // Joins the fixed remote image base path, the creator id and the cover name. Creator 7,
        // activity 42 and thumbnail true give ".../img/user/7/142_01_thumbnail.png".
        String fileName = getCoverImgName(actId, bThumbnail);
        return "http://static.demo-host.example:8000/img/user/" + creator + "/" + fileName;
    }

    /**
     * 根据用户或者群组id，获取图片木地址路径
     *
     * @param creator
     * @param imgName
     * @return
     */
    public String getRemoteUrlOfImage(long creator, String imgName) {
        // Returns null rather than a partial URL when the creator id is zero or the image name is
        // empty, so callers must handle a null result.
        String fileName = null;
        if (creator != 0 && !TextUtils.isEmpty(imgName)) {
            fileName = "http://static.demo-host.example:8000/img/user/" + creator + "/" + imgName;
        }
        return fileName;
    }

    public boolean isDataSynchronized(byte actType) {
        // Each activity type byte has its own persisted flag, keyed "isDataSynchronized_" plus the
        // type as an int. Type 3, for example, reads "isDataSynchronized_3".
        boolean bOK = WEAContext.getInstance().readBoolean("isDataSynchronized_" + (int) actType);
        return bOK;
    }

    public void saveDataSynchronized(byte actType, boolean bSync) {
        // Stores the flag under the same per-type key that isDataSynchronized reads.
        WEAContext.getInstance().write("isDataSynchronized_" + (int) actType, bSync);
    }

    public void removeAllDataSyncTags() {
        // Clears the flags of a fixed set of type values: 0–5, 10–14, 20–21 and 30–31, which is
        // fifteen keys. A flag saved for a type outside these ranges is left in place.
        for (int i = 0; i <= 5; i++) {
            WEAContext.getInstance().removeKey("isDataSynchronized_" + i);
        }
        for (int i = 10; i < 15; i++) {
            WEAContext.getInstance().removeKey("isDataSynchronized_" + i);
        }
        for (int i = 20; i < 22; i++) {
            WEAContext.getInstance().removeKey("isDataSynchronized_" + i);
        }
        for (int i = 30; i < 32; i++) {
            WEAContext.getInstance().removeKey("isDataSynchronized_" + i);
        }
    }

    /**
     * 从活动数据转化成足迹信息
     *
     * @param actItem
     * @return
     */
    public WEAFootprintItem makeFootprintItemFromActItem(ActActivityBean actItem) {
        // Returns null for a null bean and otherwise copies display fields. getMembers() is read
        // to set the self-only flag, so the bean's member list must be non-null.
        WEAFootprintItem footItem = null;
        if (actItem != null) {
            footItem = new WEAFootprintItem();
            footItem.setEntityId(actItem.getEntityId());
            footItem.setCreator(actItem.getCreator());
            String creatorShowName = null;
            // The creator's display name is resolved in this order: the per-activity name from the
            // user manager, then the name stored on the bean, then the fixed default nickname. An
            // empty result at any step falls through to the next.
            if (mUserMgr == null) {
                creatorShowName = actItem.getCreatorName();
            } else {
                creatorShowName = mUserMgr.findUserNameByUserIdInAct(actItem.getCreator(), actItem.getEntityId(), false, true, null);
                if (TextUtils.isEmpty(creatorShowName)) {
                    creatorShowName = actItem.getCreatorName();
                }
            }
            if (TextUtils.isEmpty(creatorShowName)) {
                creatorShowName = "小动";
            }
            footItem.setNickName(creatorShowName);
            footItem.setCreatedTime(actItem.getCreationDate());
            footItem.setAddress(actItem.getAddress());
            footItem.setInfoDesc(actItem.getDesc());
            footItem.setStatus(actItem.getStatus());
            footItem.setImgNameList(actItem.getScheduleInfo());
            // A footprint counts as sent only to the creator when its member list holds exactly
            // one entry. Zero or two or more members give false.
            boolean bOnlySendToMyself = (actItem.getMembers().size() == 1);

            footItem.setOnlySentToSelf(bOnlySendToMyself);
            // The counters on the bean are nullable wrappers. Each null becomes 0 here so the
            // footprint item never carries a null count.
            if (actItem.getScannedNum() == null) {
                footItem.setLooksNum(0);
            } else {
                footItem.setLooksNum(actItem.getScannedNum());
            }

            if (actItem.getLikesNum() == null) {
                footItem.setLikesNum(0);
            } else {
                footItem.setLikesNum(actItem.getLikesNum());
            }

            if (actItem.getMsgsNum() == null) {
                footItem.setMsgsNum(0);
            } else {
                footItem.setMsgsNum(actItem.getMsgsNum());
            }

            if (actItem.getLikesMsgsTag() == null) {
                footItem.setLikesMsgsTag((byte)0);
            } else {
                footItem.setLikesMsgsTag(actItem.getLikesMsgsTag());
            }
        }
        return footItem;
    }

    /**
     * 获取我在一个活动中的身份(发布人, 参与类型)
     *
     * @param actItem
     * @return 如果是草稿，则返回参与类型为未定义，
     * 否则在参与人列表里查找该用户的参与类型，
     * 如果是公开活动，没有在参与人列表中找到用户的，视为旁观者。
     */
    public byte getMyTypeOnAct(ActActivityBean actItem, long userId) {
        // Role codes: 0 for a draft, and for a non-public activity that does not list the user.
        // Otherwise the code is the member's type. 8 marks an onlooker, meaning a public activity
        // whose member list lacks the user.
        byte myTypeOnAct = 0;
        if (actItem.beDraft()) {
            myTypeOnAct = 0;
        } else {
            List<ActMemberBean> memList = null;
            boolean bError = false;
            boolean bFoundInMemList = false;
            // Any exception while loading the member list is swallowed and the list is treated as
            // missing. The role then falls back to 0, or to 8 for a public activity.
            try {
                memList = actItem.getMembers();
            } catch (Exception exp) {
                bError = true;
                exp.printStackTrace();
            } finally {
                if (bError) {
                    memList = null;
                }
            }
            if (memList != null) {
                // The loop has no break, so if the same user appears more than once, the type of
                // the last matching entry wins.
                for (ActMemberBean mem : memList) {
                    if (mem.getUserId() == userId) {
                        myTypeOnAct = mem.getType();
                        bFoundInMemList = true;
                    }
                }
            }
            if (actItem.isPublicAct()) {
                if (!bFoundInMemList) {
                    myTypeOnAct = 8; //旁观者
                }
            }
        }
        return myTypeOnAct;
    }

    /**
     * 从数据库查询返回列表中，填充活动展示要的字段值
     *
     * @param beans 返回的活动列表
     *              按照条件从数据库查询后的结果
     * @return 从beans->填充到返回的模型列表
     */
    public List<WEAActItemDataModel> fillDataList(List<ActActivityBean> beans) {
        // Convenience overload: covers use the thumbnail variant and the address is the full
        // stored address rather than the city and district.
        return fillDataList(beans, false, false);
    }

    /**
     * 从数据库查询返回列表中，填充活动展示要的字段值
     *
     * @param beans     返回的活动列表
     *                  按照条件从数据库查询后的结果
     * @param bPubAddress
     * @return 从beans->填充到返回的模型列表
     */
    public List<WEAActItemDataModel> fillDataList(List<ActActivityBean> beans, boolean bAllowNullImg, boolean bPubAddress) {
        // beans must be non-null, since its size is read before any check. Null elements are
        // skipped, so the returned list can be shorter than the input.
        Log.d(TAG, "fillDataList: beans:" + beans.size());
        List<WEAActItemDataModel> dataList = null;
        WEAActItemDataModel dataModel = null;
        dataList = new ArrayList<WEAActItemDataModel>(beans.size());
        // Order is preserved: the output model at each position comes from the next non-null bean
        // in the input order.
        for (int index = 0; index < beans.size(); index++) {
            ActActivityBean bean = beans.get(index);
            if (bean != null) {
                bean.getMembers();
                dataModel = genActItemDataModelFromActBean(bean, bAllowNullImg, bPubAddress);
                dataList.add(dataModel);
            }
        }
        return dataList;
    }

    /**
     * 从数据库查询返回单个活动，填充活动展示要的字段值
     *
     * @param bean 返回的活动
     *             按照条件从数据库查询后的结果
     * @return 从beans->填充到返回的模型列表
     */
    public WEAActItemDataModel genActItemDataModelFromActBean(ActActivityBean bean, boolean bAllowNullImg, boolean bPubAddress) {
        // Returns null for a null bean. Otherwise every field of the list-item model is filled,
        // with the current user's id taken from WEAContext to work out the badge, role and role
        // name.
        WEAActItemDataModel dataModel = null;
        if (bean != null) {
            long currUserId = WEAContext.getInstance().getCurrentUserId();
            String dispBeginTime = null;
            long actId = bean.getEntityId();

            String title = bean.getTitle(); //活动标题

            byte mainType = bean.getCategory();
            String actCategory = null;
            // The category byte maps to a label: 1 and 2 get their own labels, 3 is a general
            // activity, and any other value becomes the "unknown" label.
            switch (mainType) {
                case 1:
                    actCategory = "约";
                    break;
                case 2:
                    actCategory = "足迹";
                    break;
                case 3:
                    actCategory = "活动";
                    break;
                default:
                    actCategory = "未知";
            }
            dispBeginTime = DateUtil.outputDateStingWithRecentThreeDays(bean.getBeginTime(), true, true, false);
            String address = null;
            // With bPubAddress the public form is shown, built from the city and district names
            // only. Otherwise the full stored address is shown. Either way an empty result becomes
            // the "to be decided" text.
            if (bPubAddress) {
                address = AddressUtil.outAreaCityDistrict(bean.getCityName(), bean.getDistrictName());
            } else {
                address = bean.getAddress(); //活动地点
            }
            if (StringUtils.isNull(address)) {
                address = "待定";
            }
            String createdDate = DateUtil.outputDateStingWithRecentThreeDays(bean.getCreationDate(), true, false, false);
            String creatorShowName = null;
            // The user manager is re-created if it is null, so the name lookup below always runs,
            // unlike makeFootprintItemFromActItem, which then skips straight to the bean's stored
            // name.
            if (mUserMgr == null) {
                mUserMgr = new UserMgrImpl();
            }
            creatorShowName = mUserMgr.findUserNameByUserIdInAct(bean.getCreator(), bean.getEntityId(), false, true, null);
            if (TextUtils.isEmpty(creatorShowName)) {
                creatorShowName = bean.getCreatorName();
            }
            if (TextUtils.isEmpty(creatorShowName)) {
                creatorShowName = "小动";
            }
            SpannableString creatorShowInfo = genCreatorInfoAttributes(WEAContext.getInstance().getContext(), creatorShowName, createdDate);

            int numOfAccepted = bean.getNumOfAccepted() == null ? 0 : bean.getNumOfAccepted(); //接受参与的人数

            EActBadgeType badgeType = bean.badgeTypeOfActivityItem(currUserId);

            // Display cap on participants. With enrolment on, a maximum of 0 means no limit and is
            // shown as 100000, while a maximum of 20 shows as 20. With enrolment off, the cap is
            // the current member count, or 100000 when the member list is null.
            int limitted = 0;
            boolean mNeedEnroll = bean.getNeedEnroll();
            if (mNeedEnroll) {
                if (bean.getMaxCandidatee() == 0) {
                    limitted = 100000;
                } else {
                    limitted = bean.getMaxCandidatee();
                }
            } else {
                if (bean.getMembers() != null) {
                    limitted = bean.getMembers().size();
                } else {
                    limitted = 100000;
                }
            }

            boolean bDraft = bean.beDraft();
            // The thumbnail is used unless bAllowNullImg is set, so the list overload (which
            // passes false) always gets "_thumbnail.png" covers. The cover name is never empty, so
            // the remote URL branch is always taken first.
            String imageUrl = getInstance().getCoverImgName(actId, !bAllowNullImg);
            if (!TextUtils.isEmpty(imageUrl)) {
                imageUrl = "http://static.demo-host.example:8000/img/user/" + bean.getCreator() + "/" + imageUrl;
            } else {
                imageUrl = null;
            }
            String sellerImgUrl = null;
            // Drafts have not been uploaded, so their cover URL is replaced by the local image
            // directory plus the same file name. For draft 105 this is "<img
            // dir>/1105_01_thumbnail.png".
            if (bDraft && imageUrl != null) { //如果是草稿找本地
                imageUrl = FrameworkUtil.getAppInfoStorageImgDir() + File.separator + getInstance().getCoverImgName(actId, !bAllowNullImg);
            }
            // Role code and role label are worked out for the current user. Codes 0 and 8 have no
            // label in getEnrollTypeName and show as "unknown".
            byte typeOnAct = getInstance().getMyTypeOnAct(bean, currUserId);
            String typeStr = getInstance().getEnrollTypeName(typeOnAct);
            dataModel = new WEAActItemDataModel();
            dataModel.setActivityId(actId);
            dataModel.setImageUrl(imageUrl);
            dataModel.setTitle(title);
            dataModel.setCategory(actCategory);
            if (bean.getSubCategory() != null) {
                dataModel.setSubCategory(bean.getSubCategory());
            } else {
                dataModel.setSubCategory((byte) 0);
            }
            dataModel.setTime(dispBeginTime);
            dataModel.setCreatedTime(bean.getCreationDate());
            dataModel.setEndTime(bean.getEndTime());
            dataModel.setAddress(address);
            dataModel.setFee(bean.getFeePay());
            dataModel.setCreatorInfo(creatorShowInfo);
            dataModel.setCreator(bean.getCreator());
            sellerImgUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(bean.getCreator(), true);
            dataModel.setSellerImgUrl(sellerImgUrl);
            dataModel.setEnrollNum(numOfAccepted);
            dataModel.setLimitedNum(limitted);
            dataModel.setTypeOnAct(typeOnAct);
            dataModel.setTypeStr(typeStr);

            // One scratch variable carries the looks, share and likes counts in turn. Each is
            // reset to 0 whenever the bean's wrapper is null, so no count leaks into the next
            // field.
            int dataNum = 0;
            Integer tmpData = bean.getScannedNum();
            if (tmpData != null) {
                dataNum = tmpData.intValue();
            }
            dataModel.setLooksNum(dataNum);

            tmpData = bean.getSharedNum();
            if (tmpData != null) {
                dataNum = tmpData.intValue();
            } else {
                dataNum = 0;
            }
            dataModel.setShareNum(dataNum);

            tmpData = bean.getLikesNum();
            if (tmpData != null) {
                dataNum = tmpData.intValue();
            } else {
                dataNum = 0;
            }
            dataModel.setLikesNum(dataNum);

            // For category 1 the message count is not copied from the bean. An unread-count
            // request is started, but its callbacks do nothing, so this model's message count
            // keeps its default. Other categories take the stored count, with 0 for null.
            if (bean.getCategory().byteValue() == 1) { //是约
                RCloudUtil.getInstance().getUnReadMsgNumOfAct(dataModel.getActivityId(), new WEACallbackListener() {
                    @Override
                    public void onFinish(Object object) {

                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });
            } else {
                tmpData = bean.getMsgsNum();
                if (tmpData != null) {
                    dataNum = tmpData.intValue();
                } else {
                    dataNum = 0;
                }
                dataModel.setMsgsNum(dataNum);
            }

            dataModel.setBeDraft(bDraft);
            dataModel.setBadgeType(badgeType);
            dataModel.setStatusStr(bean.outStatusStr(true));
            if (bean.getLikesMsgsTag() == null) {
                dataModel.setLikesMsgsTag((byte)0);
            } else {
                dataModel.setLikesMsgsTag(bean.getLikesMsgsTag());
            }

            // The liked flag comes from the locally persisted liked list, which addLikeNum updates
            // only after the server accepts a like change.
            dataModel.setbLikedByMe(isActLikedByMe(dataModel.getActivityId()));
        }
        return dataModel;
    }

    /**
     * 生成创建人的属性显示样式
     * @param context
     * @param creatorName
     * @param creatorDate
     * @return
     */
    public SpannableString genCreatorInfoAttributes(Context context, String creatorName, String creatorDate) {
        // An empty name falls back to the default nickname. The date argument is accepted but not
        // shown, because the displayed date is the empty string.
        if (TextUtils.isEmpty(creatorName)) {
            creatorName = "小动";
        }
        String showDate = ""; //不显示创建时间
        String attrStr = creatorName + "   " + showDate;
        SpannableString ssText = new SpannableString(attrStr);
        int start = 0;
        ForegroundColorSpan grayBlueSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.main_text_color));
        int end = creatorName.length();
        ssText.setSpan(grayBlueSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // indexOf of the empty string is 0, so the second span covers the whole text. For name
        // "Ann" the text is "Ann   ": the first span covers 0–3 and the second 0–6, both in the
        // main text colour.
        start = ssText.toString().indexOf(showDate);
        end = ssText.length();
        grayBlueSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.main_text_color));
        ssText.setSpan(grayBlueSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssText;
    }

    /**
     * 生成活动分类和状态的标签属性
     * @param mineType
     * @param mineTypeStr
     * @param statusStr
     * @return
     */
    public SpannableStringBuilder genCategoryAndStatusLblAttributes(byte mineType, String mineTypeStr, final String statusStr) {
        // statusStr has the form "type,label", for example "4,进行中". The type number picks the
        // background colour of a white-text badge for the label. An optional second badge shows
        // the role name.
        SpannableStringBuilder attributedStr = new SpannableStringBuilder();

        if (TextUtils.isEmpty(statusStr)) {
            attributedStr = attributedStr.append("");
        } else {
            int start = 0;
            int statusType = 0;
            // Without a comma the whole string is the label and the type stays 0, which selects
            // the default blue. A first part that is not an integer makes Integer.valueOf throw
            // NumberFormatException.
            String[] arr = statusStr.split(",");
            String showStatusStr = null;
            if (arr != null && arr.length > 1) {
                statusType = Integer.valueOf(arr[0]);
                showStatusStr = arr[1];
            } else {
                showStatusStr = statusStr;
            }

            String colorStr = null;
            // Type 1 maps to dark grey-green, 2 to grey, 3 to light blue, 4 to dark green and 5 to
            // pale grey. Any other value, including 0, maps to the default blue.
            switch(statusType) {
                case 1:
                    colorStr = "#5c685A";
                    break;
                case 2:
                    colorStr = "#999999"; //灰色
                    break;
                case 3:
                    colorStr = "#62AEF8";
                    break;
                case 4:
                    colorStr = "#24A818"; //深绿色
                    break;
                case 5:
                    colorStr = "#c3c3c3";
                    break;
                default:
                    colorStr = "#7ecef4"; //默认状态，蓝色
            }

            attributedStr.append(showStatusStr);
            attributedStr.setSpan(new ForegroundColorSpan(Color.WHITE), start, attributedStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            attributedStr.setSpan(new BackgroundColorSpan(Color.parseColor(colorStr)), start, attributedStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A space always follows the status badge. The role badge is added only when a role
            // string is given and the code is 1 to 7, so draft (0) and onlooker (8) codes end in a
            // bare trailing space.
            if (TextUtils.isEmpty(mineTypeStr)) {
                attributedStr = attributedStr.append(" ");
            } else {
                attributedStr.append(" ");
                boolean bShowType = true;

                if (mineType <= 0 || mineType >= 8) {
                    bShowType = false;
                }
                String showMineType = "未知";
                if (!StringUtils.isNull(mineTypeStr)) {
                    showMineType = mineTypeStr;
                }
                start = attributedStr.length();
                colorStr = "#823DCB"; //淡紫色
                if (bShowType) {
                    attributedStr.append(showMineType);
                    attributedStr.setSpan(new ForegroundColorSpan(Color.WHITE), start, attributedStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    attributedStr.setSpan(new BackgroundColorSpan(Color.parseColor(colorStr)), start, attributedStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return attributedStr;
    }

    /**
     * 从活动中获取参与人列表
     *
     * @param actId
     * @param bOnlyEnrolled : 是否只有报名的人
     * @param maxLimit      ： 限定获取的最大上限
     * @return
     */
    public List<UserFansDataModel> genMemberDataListFromAct(long actId, boolean bOnlyEnrolled, int maxLimit) {
        // Returns an empty list, never null, when there is no manager or no members. Each member
        // becomes a display row with a resolved name, pinyin initials for sorting and a portrait
        // URL.
        UserFansDataModel dataModel = null;
        List<UserFansDataModel> dataModels = new ArrayList<>();
        if (mActMgr == null) {
            return dataModels;
        }
        List<ActMemberBean> beans = mActMgr.findAllMembersOfAct(actId);
        if (beans == null) {
            return dataModels;
        }
        Log.d(TAG, "genMemberDataListFromAct: size:" + beans.size());
        if (beans != null) {
            int size = beans.size();

            for (int index = 0; index < size; index++) {
                ActMemberBean bean = beans.get(index);
                // With bOnlyEnrolled, only members whose type is exactly 1 ("participating" in
                // getEnrollTypeName) are kept. A null type is dropped too.
                if (bOnlyEnrolled) {
                    if (bean.getType() == null || bean.getType() != 1) {
                        continue;
                    }
                }
                // The limit applies to the number of entries kept, not to the position in the
                // source list.
                if (maxLimit > 0) {
                    if (dataModels.size() >= maxLimit) {
                        break;
                    }
                }
                long userId = bean.getUserId();
                // A member's display name falls back to the default nickname when lookup fails, so
                // the pinyin sort key is never built from an empty name.
                String showName = WEAUserHelper.getInstance().findUserNameByUserIdInAct(userId, bean.getActivityId(), false, true, null);
                if (TextUtils.isEmpty(showName)) {
                    showName = "小动";
                }
                String sortLetter = HanziToPinyinFirstLetters.hanziToFirstLetterOfPinyin(showName);
                String imgUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(userId, true);
                dataModel = new UserFansDataModel(userId, showName, imgUrl, sortLetter);
                if (bean.getCount() != null) {
                    dataModel.setNumJoined(bean.getCount());
                }
                dataModels.add(dataModel);
            }
            // Rows are sorted by the models' natural ordering after the cap is applied, so the cap
            // selects the first qualifying members in source order, not the first ones in sorted
            // order.
            Collections.sort(dataModels);
            return dataModels;
        } else {
            return dataModels;
        }
    }

    /**
     * 去掉类型中的“全部”标签
     * @param tagStr
     * @return
     */
    public String removeAllTagOfType(String tagStr) {
        // The "all" tag is removed only when the string is longer than its two characters. "全部运动"
        // becomes "运动", while "全部" on its own is kept. tagStr must be non-null.
        String retVal = tagStr;
        if (retVal.indexOf("全部", 0) >= 0) {
            if (retVal.length() > 2) {
                retVal = retVal.replace("全部", "");
            }
        }
        return retVal;
    }

    /**
     * 从草稿保存一个活动到相应的表
     * 1.分配相应的id
     * 2.设置为新建状态
     * 3.保存到数据库
     *
     * @param actItem
     */
    public void newActivityItemToCache(ActActivityBean actItem) {
        // The draft id comes from the persisted rolling counter, not from the server, so draft ids
        // stay within 101 to 1000 and can be reused after wrapping.
        actItem.setEntityId(getNextPKValueOfDraftActRecord());
        actItem.setStatus((byte) EActState.ActStateNew.getValue());
        WEAActivityBeanDaoHelper.getInstance().addData(actItem);
    }

    /**
     * 获取草稿活动表，下一个主键值
     *
     * @return
     */
    public long getNextPKValueOfDraftActRecord() {
        // A missing or small stored value starts at 101. The counter then counts up and wraps: 999
        // gives 1000, and 1000 wraps to 101. The new value is saved before it is returned, so each
        // call uses up one id.
        long actPKeyValue = WEAContext.getInstance().readLong("actEntityId");
        if (actPKeyValue < 101L) {
            actPKeyValue = 101L;
        } else {
            if (actPKeyValue >= 1000L) {
                actPKeyValue = 101L;
            } else {
                actPKeyValue = actPKeyValue + 1;
            }
        }
        //更新下当前的ActPKValue
        WEAContext.getInstance().write("actEntityId", actPKeyValue);
        return actPKeyValue;
    }

    /**
     * 从文件名中获取随机数
     *
     * @param fileName
     * @return
     */
    public long getFileRandomId(String fileName) {
        // Takes the text after the last underscore and drops its extension. "142_1234.JPG" gives
        // "1234", which becomes 1234. With no underscore the whole name is used. Text that is not
        // all digits makes Long.valueOf throw NumberFormatException.
        long fileRandomId = 0;
        if (!TextUtils.isEmpty(fileName)) {
            String temp = fileName.substring(fileName.lastIndexOf("_") + 1);
            temp = StringUtils.stringByDeletingPathExtension(temp);
            if (!TextUtils.isEmpty(temp)) {
                fileRandomId = Long.valueOf(temp);
            }
        }
        return fileRandomId;
    }

    /**
     * 获取文件名
     *
     * @param actId
     * @return
     */
    public String getFileNameOfDetailData(long actId) {
        // Detail data is stored as "1" + id + "_01.json", for example "142_01.json" for id 42,
        // with "1001_01.json" for ids of zero or less. The inner ternary always takes the id
        // branch, because it only runs when actId is positive.
        String imgName = "1001_01.json";
        if (actId > 0) {
            imgName = "1" + (actId > 0 ? "" + actId : "001") + "_01.json";
        }
        return imgName;
    }

    /**
     * 获取活动二维码文件名
     *
     * @param actId
     * @return
     */
    public String getFileNameOfActQrcode(long actId) {
        // QR code image names follow the same scheme with suffix "_02.png". Id 42 gives
        // "142_02.png" and non-positive ids give "1001_02.png".
        String imgName = "1001_02.png";
        if (actId > 0) {
            imgName = "1" + (actId > 0 ? "" + actId : "001") + "_02.png";
        }
        return imgName;
    }

    /**
     * 重命名保存活动正文的数据文件
     *
     * @param newActId
     * @param oldActId
     */
    public void renameDetailDataFile(long newActId, long oldActId) {
        // Renaming a file to itself would do nothing, so matching ids return at once.
        if (newActId == oldActId) {
            return;
        }
        String oldFileName = null;
        // Id 0 maps to the same default "1001_01.json" that getFileNameOfDetailData gives, so the
        // unsaved draft's file is picked up.
        if (oldActId == 0) {
            oldFileName = "1001_01.json";
        } else {
            oldFileName = getFileNameOfDetailData(oldActId);
        }
        String pDataPath = FrameworkUtil.getAppInfoStorageImgDir();
        String newFileName = pDataPath + File.separator + getFileNameOfDetailData(newActId);
        String oldFilePath = pDataPath + File.separator + oldFileName;
        if (!TextUtils.isEmpty(newFileName) && !TextUtils.isEmpty(oldFilePath)) {
            // Files are stored at MD5-mapped paths, so both the source and the target path are
            // mapped before the rename. Renaming the plain paths would miss the stored file.
            newFileName = StringUtils.genMD5FilePath(newFileName);
            oldFilePath = StringUtils.genMD5FilePath(oldFilePath);
            renameFileInSDcard(oldFilePath, newFileName);
        }
    }

    /**
     * 重命名图片文件(适用 old为path， new为value形式)
     *
     * @param imgFiles
     * @param newActId
     * @param category 类型： 1 - 约; 2- 足迹;  例如后台名称"1xxxxx_01.JPG"
     */
    public void renameActContentImgFiles(CopyOnWriteArrayList<String> imgFiles, long newActId, byte category) {
        // Category values of zero or less fall back to 1. The new name keeps the old file's random
        // suffix and extension: category 2, new id 57 and "142_1234.JPG" give "257_1234" plus the
        // old extension.
        byte headType = category > 0 ? category : 1; //默认类型
        String pDataPath = FrameworkUtil.getAppInfoStorageImgDir();
        for (int i = 0; i < imgFiles.size(); i++) {
            String oldFileName = imgFiles.get(i);
            if (oldFileName == null) {
                continue;
            }
            String firstExtName = StringUtils.getFileExtension(oldFileName); //扩展名
            long randomId = getInstance().getFileRandomId(oldFileName);
            String newFileName = null;
            // Names whose suffix parses to 0 or less get no new name and are left untouched, as
            // are names that would not change.
            if (randomId > 0) {
                newFileName = String.format("%d%d_%d", headType, newActId, randomId);
                newFileName = StringUtils.stringByAppendingPathExtension(newFileName, firstExtName); //附加扩展名
            }
            if (newFileName == null || oldFileName.equals(newFileName)) {
                continue; //值相同，忽略
            }
            String newFilePath = pDataPath + File.separator + newFileName;
            String oldFilePath = pDataPath + File.separator + oldFileName;
            newFilePath = StringUtils.genMD5FilePath(newFilePath);
            oldFilePath = StringUtils.genMD5FilePath(oldFilePath);
            renameFileInSDcard(oldFilePath, newFilePath);
            // The entry in the list is replaced with the new bare name so that the caller's list
            // matches the renamed files. A CopyOnWriteArrayList permits this set while the loop
            // reads by index.
            imgFiles.set(i, newFileName); //更新to
        }
    }

    /**
     * 重命名图片文件
     *
     * @param imgFiles
     * @param newActId
     * @param category 类型： 1 - 约; 2- 足迹;  例如后台名称"1xxxxx_01.JPG"
     */
    public void renameActContentImgFiles(Set<String> imgFiles, long newActId, long oldActId, boolean headTag, byte category) {
        // Set variant: replaces the id text inside each name rather than rebuilding it. The
        // caller's set is not updated, and nothing happens when oldActId is not positive.
        String pDataPath = FrameworkUtil.getAppInfoStorageImgDir();
        if (oldActId <= 0) {
            return; //之前未编辑
        }
        byte headType = category > 0 ? category : 1; //默认类型
        String newActIdStr;
        String oldActIdStr;
        // With headTag the old id is searched without the category digit; otherwise with it. For
        // category 1, old 105, new 57 and no headTag, "1105_01.JPG" becomes "157_01.JPG".
        if (headTag) {
            newActIdStr = "" + headType + newActId;
            oldActIdStr = "" + oldActId;
        } else {
            newActIdStr = "" + headType + newActId;
            oldActIdStr = "" + headType + oldActId;
        }

        for (String oldFileName : imgFiles) {
            if (oldFileName == null) {
                continue;
            }
            // replace changes every occurrence of the old id text, not only the leading one, so an
            // id whose digits also appear in the suffix changes there too.
            String newFileName = oldFileName.replace(oldActIdStr, newActIdStr);
            if (newFileName == null || oldFileName.equals(newFileName)) {
                continue; //值相同，忽略
            }
            String newFilePath = pDataPath + File.separator + newFileName;
            String oldFilePath = pDataPath + File.separator + oldFileName;
            newFilePath = StringUtils.genMD5FilePath(newFilePath);
            oldFilePath = StringUtils.genMD5FilePath(oldFilePath);
            renameFileInSDcard(oldFilePath, newFilePath);
        }
    }

    /**
     * 移动数据文件到新文件
     *
     * @param oldFilePath
     * @param newFilePath
     */
    public void renameFileInSDcard(String oldFilePath, String newFilePath) {
        // Moves the file with File.renameTo. The boolean it returns is not checked, so a failed
        // move is silent to callers.
        File oldFile = new File(oldFilePath);
        File newFile = new File(newFilePath);
        if (oldFile != null && newFile != null) {
            oldFile.renameTo(newFile);
        }
    }

    /**
     * 删除本地缓存文件
     *
     * @param fileName
     */
    public void removeActContentDataFile(String fileName) {
        // The caller gives a bare file name, and it is mapped to its stored MD5 path under the
        // image directory before deletion.
        String path = FrameworkUtil.getAppInfoStorageImgDir() + File.separator + fileName;
        FrameworkUtil.deleteSingleFile(StringUtils.genMD5FilePath(path));
    }

    /**
     * 判断本地缓存文件是否存在
     *
     * @param fileName
     */
    public boolean isExistOfActContentDataFile(String fileName) {
        // Looks up the MD5-mapped path of the bare name, the same mapping that
        // removeActContentDataFile deletes.
        String path = FrameworkUtil.getAppInfoStorageImgDir() + File.separator + fileName;
        return FrameworkUtil.fileIsExists(StringUtils.genMD5FilePath(path));
    }

    /**
     * 删除含有图片的文件
     *
     * @param imgFiles
     */
    public void deleteActContentImgFiles(Set<String> imgFiles) {
        // A null or empty set returns at once.
        if (imgFiles == null || imgFiles.isEmpty()) {
            return;
        }
        String path = FrameworkUtil.getAppInfoStorageImgDir() + File.separator;
        for (String fileName : imgFiles) {
            // Here the stored path is built by hashing the bare file name with WEAEncryptUtils.md5
            // and appending it to the directory, rather than by StringUtils.genMD5FilePath on the
            // full path as the other helpers in this class do.
            String nameMD5 = WEAEncryptUtils.md5(fileName);
            String filePath = nameMD5;
            FrameworkUtil.deleteSingleFile(path + filePath);
        }
    }

    /**
     * 发布活动参与人列表到服务器
     * <p>
     * operType: 操作类型，是由一系列有限的数字，通过或得到的，支持组合操作逻辑
     * 第一次新建的时候，传ActPublishOperNew,
     * 否则下面的操作类型可以同时存在：
     * ActPublishOperRemove: 参与人被移除
     * ActPublishOperAdd: 参与人有被添加的
     * ActPublishOperModifyAct: 活动属性有变更
     */
    public void publishActWithMembers(ActActivityBean actItem, String tempListIdUpdated, String tempListIdOrigianl, boolean bRefresh, WEACallbackListener callBackLsner) {
        // The temp id lists have the form "<prefix>;id,id,…" and only the part after the first ';'
        // is used. Without bRefresh the updated list is published as a new activity.
        Log.d(TAG, "publishActWithMembers: bRefresh:" + bRefresh + " idList:" + tempListIdUpdated + " original:" + tempListIdOrigianl);
        if (bRefresh == false) {
            EActPublishOperType operType = EActPublishOperType.ActPublishOperNew;
            String memberList = getMemberListFromTempUserIdList(tempListIdUpdated);
            Log.d(TAG, "publishActWithMembers: memberList:" + memberList);
            publishActivityMemberList(actItem, memberList, operType.getValue(), new WEACallbackListener() {
                @Override
                public void onFinish(Object object) {
                    Log.d(TAG, "onFinish: publishActWithMembers");
                    if (callBackLsner != null) {
                        callBackLsner.onFinish("ok");
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (callBackLsner != null) {
                        callBackLsner.onError(error);
                    }
                }
            });
        } else {
            boolean bDoNothing = true;
            if (bRefresh == true) { //准备发布更新操作
                // On refresh with no original list the activity was never published with members,
                // so it is also sent as a new publish.
                if (TextUtils.isEmpty(tempListIdOrigianl)) {
                    bDoNothing = false;
                    EActPublishOperType operType = EActPublishOperType.ActPublishOperNew;
                    String memberList = getMemberListFromTempUserIdList(tempListIdUpdated);
                    publishActivityMemberList(actItem, memberList, operType.getValue(), new WEACallbackListener() {
                        @Override
                        public void onFinish(Object object) {
                            if (callBackLsner != null) {
                                callBackLsner.onFinish("ok");
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            if (callBackLsner != null) {
                                callBackLsner.onError(error);
                            }
                        }
                    });
                } else {
                    //memberListOriginal - memberListUpdated: 需要到服务器删除记录
                    String memberList = getInstance().membersDiffFromTempList(tempListIdOrigianl, tempListIdUpdated);
                    String addList = getInstance().membersDiffFromTempList(tempListIdUpdated, tempListIdOrigianl);
                    // The combined listener waits for as many requests as there are non-empty
                    // differences. With one request the caller's listener is used directly.
                    final WEACallbackListener doneLsner = notifyOnceAfter((TextUtils.isEmpty(memberList) ? 0 : 1) + (TextUtils.isEmpty(addList) ? 0 : 1), callBackLsner);
                    if (!TextUtils.isEmpty(memberList)) {
                        bDoNothing = false;
                        // A removal is sent as activity-modified plus remove. The remove bit makes
                        // the success handler drop these members locally.
                        int operType_ = EActPublishOperType.ActPublishOperModifyAct.getValue() | EActPublishOperType.ActPublishOperRemove.getValue();
                        publishActivityMemberList(actItem, memberList, operType_, new WEACallbackListener() {
                            @Override
                            public void onFinish(Object object) {
                                if (doneLsner != null) {
                                    doneLsner.onFinish("ok");
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                if (doneLsner != null) {
                                    doneLsner.onError(error);
                                }
                            }
                        });
                    }

                    //memberListUpdated - memberListOriginal: 需要到服务器添加记录
                    memberList = getInstance().membersDiffFromTempList(tempListIdUpdated, tempListIdOrigianl);
                    // The add request is sent without waiting for the remove request above. When
                    // both diffs are non-empty, the callback gets one onFinish after both succeed,
                    // or only the first onError.
                    if (!TextUtils.isEmpty(memberList)) {
                        bDoNothing = false;
                        // Additions are sent as activity-modified plus add. The add bit triggers
                        // no local action in the success handler.
                        int operType_ = EActPublishOperType.ActPublishOperModifyAct.getValue() | EActPublishOperType.ActPublishOperAdd.getValue();
                        publishActivityMemberList(actItem, memberList, operType_, new WEACallbackListener() {
                            @Override
                            public void onFinish(Object object) {
                                if (doneLsner != null) {
                                    doneLsner.onFinish("ok");
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                if (doneLsner != null) {
                                    doneLsner.onError(error);
                                }
                            }
                        });
                    }
                }
            }
            // When both differences are empty no member request was sent, so the activity's
            // attributes are published alone with an empty member list. The caller is still told
            // the result.
            if (bDoNothing) { //成员无变化，只更新活动属性
                int operType_ = EActPublishOperType.ActPublishOperModifyAct.getValue();
                publishActivityMemberList(actItem, "", operType_, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object object) {
                        if (callBackLsner != null) {
                            callBackLsner.onFinish("ok");
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (callBackLsner != null) {
                            callBackLsner.onError(error);
                        }
                    }
                });
            }
        }
    }

    /**
     * Wraps a listener so it hears one outcome from count requests. With count 0 or 1, or no
     * listener, the original is returned unchanged.
     */
    private static WEACallbackListener notifyOnceAfter(final int count, final WEACallbackListener lsner) {
        if (count <= 1 || lsner == null) {
            return lsner;
        }
        return new WEACallbackListener() {
            private int remaining = count;
            private boolean bReported = false;

            // Reports success only when the last of the count requests finishes and no error has
            // been reported. With count 2, the first onFinish leaves remaining at 1 and the second
            // reports.
            @Override
            public synchronized void onFinish(Object object) {
                remaining--;
                if (!bReported && remaining == 0) {
                    bReported = true;
                    lsner.onFinish(object);
                }
            }

            @Override
            public synchronized void onError(VolleyError error) {
                if (!bReported) {
                    bReported = true;
                    lsner.onError(error);
                }
            }
        };
    }

    /**
     * 保持活动群成员列表
     * @param actItem
     * @param memberList
     * @param operType
     * @param callBackLsner
     */
    void publishActivityMemberList(ActActivityBean actItem, String memberList, int operType, WEACallbackListener callBackLsner) {
        // Builds the id list to send. Only a pure new publish of a non-public activity adds the
        // current user at the front. Any other op value, including one that combines the new bit
        // with other bits, skips this.
        Log.d(TAG, "publishActivityMemberList: " + memberList);
        String userIdList_ = "";
        if (operType == EActPublishOperType.ActPublishOperNew.getValue()) {
            if (actItem.isPublicAct() == false) { //自己创建人也要加入成员列表
                userIdList_ = WEAContext.getInstance().getCurrentUserId() + ",";
            }
        }
        // With members, user 9 and "3,4" give "9,3,4". With no members only "9" is left once the
        // trailing comma is cut, and for a public activity the list stays empty.
        if (TextUtils.isEmpty(memberList)) {
            if (userIdList_.length() > 0) {
                //去掉最后的逗号
                userIdList_ = userIdList_.substring(0, userIdList_.length() - 1);
            }
        } else {
            userIdList_ += memberList;
        }
        // The bean is marked published before the request is sent, so the caller's bean shows
        // published status even if the request later fails.
        actItem.setStatus((byte) EActState.ActStatePublished.getValue());
        final String userIdList = userIdList_;
        final ActivityMgrIntf actMgr = new ActivityMgrImpl();
        actMgr.publishActivity(actItem.getEntityId(), userIdList, actItem.getStatus(), operType, false, new WEACallbackListener() {
            @Override
            public void onFinish(Object object) {
                Log.d(TAG, "onFinish: publishActivity");
                // On success with the new bit set, the local status is updated. For categories 1
                // and 2 a chat group is created, with an id derived from the activity id and
                // members from the full id list sent.
                if ((operType & EActPublishOperType.ActPublishOperNew.getValue()) > 0) { //存在新建标志
                    actMgr.updateActStatus(actItem.getEntityId(), actItem.getStatus(), true, null); //更新到本地
                    if (actItem.getCategory().byteValue() == 1 || actItem.getCategory().byteValue() == 2) { //约或足迹
                        //在融云创建群组
                        String groupId = RCloudUtil.makeRCGroupIdWithActID(actItem.getEntityId());
                        UserMgrIntf userMgr = new UserMgrImpl();
                        userMgr.createChatGroupWithGroupId(groupId, actItem.getTitle(), userIdList);
                    }
                }
                // With the remove bit, every id sent is deleted from the local member table. Each
                // id goes through Long.valueOf, so the list must hold only numeric ids.
                if ((operType & EActPublishOperType.ActPublishOperRemove.getValue()) > 0) { //被移除人员列表
                    Set<String> userIdSet = getInstance().getMemberIdSetFromUserIdList(userIdList);
                    if (userIdSet != null && userIdSet.size() > 0) {
                        for (String memIdStr : userIdSet) {
                            actMgr.removeActivityMember(actItem.getEntityId(), Long.valueOf(memIdStr), true, null); //删除本地成员
                        }
                    }
                }
                if (callBackLsner != null) {
                    callBackLsner.onFinish("OK");
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (callBackLsner != null) {
                    callBackLsner.onError(error);
                }
            }
        });
    }

    /**
     * 计算被邀请的人数
     *
     * @param tempUserIdList
     * @return
     */
    public int countOfUserIdInvited(String tempUserIdList) {
        // Counts the comma-separated ids after the first ';'. "p;3,5,8" gives 3. A null list, or
        // one with no ';', gives 0.
        if (tempUserIdList == null) {
            return 0;
        }
        int countOfInvited = 0;
        String[] tempArr = TextUtils.split(tempUserIdList, ";");
        if (tempArr.length > 1 && tempArr[1] != null) {
            String[] userIdArr = TextUtils.split(tempArr[1], ",");
            if (userIdArr != null) {
                countOfInvited = userIdArr.length;
            }
        }
        return countOfInvited;
    }

    /**
     * 活动数据，在本地删除的标志,并释放内存
     *
     * @param actId
     * @param localIndex
     */
    public void removeActLocally(long actId, int localIndex) {
        // Non-positive ids are ignored. Only activities that exist locally and are not drafts are
        // handled; drafts are removed with removeDraftAct.
        if (actId <= 0) {
            return;
        }
        ActivityMgrIntf actMgr = new ActivityMgrImpl();
        if (actMgr == null) {
            Log.e(TAG, "removeActLocally: failed to new ActivityMgrImpl");
        } else {
            ActActivityBean actItem = actMgr.findActivityById(actId);
            if (actItem != null && actItem.beDraft() == false) {
                // The id is added to the comma-separated removed list kept under localIndex. The
                // deleted-version counter is raised and the status is set to deleted, so the
                // record stays in the table but is marked.
                String ftRmIdList = WEAContext.getInstance().readRemovedList(localIndex);
                if (ftRmIdList == null) {
                    ftRmIdList = actId + "";
                } else {
                    ftRmIdList = ftRmIdList + "," + actId;
                }
                WEAContext.getInstance().writeRemovedList(localIndex, ftRmIdList);
                WEAContext.getInstance().increaseDeletedVersion();
                WEAActivityBeanDaoHelper.getInstance().updateActStatus(actItem.getEntityId(), (byte) EActState.ActStateDeleted.getValue());

                // For list index 1, both the full and the thumbnail cover URLs are also evicted
                // from the Volley cache, so a reused id never shows a stale cover.
                if (localIndex == 1) {
                    String imgUrl0 = getInstance().getRemoteUrlOfCoverImage(actItem.getCreator(), actItem.getEntityId(), false);
                    String thumbImgUrl0 = getInstance().getRemoteUrlOfCoverImage(actItem.getCreator(), actItem.getEntityId(), true);
                    //删除volley缓存
                    WEAVolleyHelper.getInstance().getRequestQueue().getCache().remove(imgUrl0);
                    WEAVolleyHelper.getInstance().getRequestQueue().getCache().remove(thumbImgUrl0);
                }
            }
        }
    }

    /**
     * 删除草稿中活动
     *
     * @param actId
     * @return
     */
    public boolean removeDraftAct(long actId) {
        //删除记录
        WEAActivityBeanDaoHelper.getInstance().deleteData(actId);

        //删除缓存文件
        String imgName = getInstance().getCoverImgName(actId, true);
        // Both cover variants are resolved to their MD5-mapped paths and deleted, then the
        // rich-text images and the detail data file.
        String nailFileName = imgName;
        imgName = getInstance().getCoverImgName(actId, false);
        String nailFilePath = FrameworkUtil.getFullPathOfImageFile(nailFileName);
        String fileName = FrameworkUtil.getFullPathOfImageFile(imgName);
        nailFilePath = StringUtils.genMD5FilePath(nailFilePath);
        fileName = StringUtils.genMD5FilePath(fileName);
        FrameworkUtil.deleteSingleFile(nailFilePath);
        FrameworkUtil.deleteSingleFile(fileName);

        //需要删除关联的图片
        String objFileName = getInstance().getFileNameOfDetailData(actId);
        // The image names are read from the activity's rich-text data file, so that file must
        // still exist at this point and is deleted only afterwards.
        List<String> imgArr = RichTextEditor.filterRTImageNamesOfData(objFileName);
        if (imgArr != null && imgArr.size() > 0) {
            int size = imgArr.size();
            for (int index = 0 ; index < size; index++) {
                String realImgName = imgArr.get(index);
                if (!TextUtils.isEmpty(realImgName)) {
                    String pathName = FrameworkUtil.getFullPathOfImageFile(realImgName);
                    FrameworkUtil.deleteSingleFile(StringUtils.genMD5FilePath(pathName));
                }
            }
        }

        objFileName = FrameworkUtil.getFullPathOfImageFile(objFileName);
        FrameworkUtil.deleteSingleFile(StringUtils.genMD5FilePath(objFileName));
        // Always returns true. File deletions report no result to the caller.
        return true;
    }

    /**
     * 检查活动是否在删除列表
     *
     * @param actId
     * @return
     */
    public boolean beActInLocalDeletionList(String actId) {
        // Reads the comma-separated list stored under "ftRemovedList" and tests the id as a
        // string. A null id or a missing list gives false.
        String ftRmIdList = null;
        boolean bInList = false;
        if (actId != null) {
            ftRmIdList = WEAContext.getInstance().readString("ftRemovedList");
            if (ftRmIdList != null) {
                Set<String> dataList = StringUtils.listStringToSet(ftRmIdList);
                if (dataList != null) {
                    bInList = dataList.contains(actId);
                }
            }
        }
        return bInList;
    }

    /**
     * 拍照
     *
     */
    public void takePhoto(BaseImgAppCompatActivity fromActivity, String imageName, boolean bCrop) {
        // Returns at once without a camera permission; the check may show a toast but never asks
        // for the permission.
        if (checkCameraPermission(fromActivity, true) == false) {
            return;
        }
        // A null name falls back to "output_img.jpg". onActivityResult uses the same fallback, so
        // both sides agree on the file.
        String newImgName = imageName;
        if (newImgName == null) {
            newImgName = "output_img.jpg";
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String filename = newImgName;
            File photofile = null;
            try {
                // createImageFile deletes any file of the same name, so the capture never reads a
                // stale photo.
                photofile = createImageFile(filename);
            } catch (IOException e) {
                Log.i(TAG, "IOException");
                MsgUtil.showToastLong(fromActivity, "系统异常,无法拍照");
                return;
            }
            Log.d(TAG, "takePhoto: photofile is null " + (photofile == null));
            Uri mNewImgUri = Uri.fromFile(photofile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //指定存放拍摄照片的位置
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mNewImgUri);
            // The intent starts only if some activity can handle it. Request code 11 leads to the
            // crop step in onActivityResult, and 1 hands the photo straight to the activity.
            if (intent.resolveActivity(fromActivity.getPackageManager()) != null) {
                if (bCrop) {
                    fromActivity.startActivityForResult(intent, 11);
                } else {
                    fromActivity.startActivityForResult(intent, 1);
                }
            }
        } else {
            MsgUtil.showToastLong(fromActivity, "内存卡不存在,无法拍照");
        }
    }

    /**
     * 检查拍照权限
     *
     * @param context
     */
    public boolean checkCameraPermission(Context context, boolean bShowReminder) {
        boolean bHasPermission = true;
        // Only reports the current grant state; it never requests the permission. The toast shows
        // only when bShowReminder is set.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if (bShowReminder) {
                MsgUtil.showToastLong(context, "温馨提示: 缺少拍照权限！\n" +
                        "请先到手机设置里,打开本应用允许拍照的权限");
            }

            bHasPermission = false;
        }
        return bHasPermission;
    }

    /**
     * 从相册选择
     *
     * @param imageName 预留,暂时不用
     * @param bCrop
     */
    public void chooseFromAlbum(BaseImgAppCompatActivity fromActivity, String imageName, boolean bCrop) {
        Log.d(TAG, "chooseFromAlbum: ");
        // The camera permission is checked only for the non-crop path.
        if (bCrop) {
            //裁剪时不检查相机权限
        } else {
            //检查相机访问权限
            if (checkCameraPermission(fromActivity, true) == false) {
                return;
            }
        }
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request 12 leads to the crop step in onActivityResult, and 2 hands the picked image
        // straight to the activity.
        if (bCrop) {
            fromActivity.startActivityForResult(openAlbumIntent, 12);
        } else {
            fromActivity.startActivityForResult(openAlbumIntent, 2);
        }
    }

    /**
     * Default crop ratio is 16:9.
     */
    public void onActivityResult(BaseImgAppCompatActivity fromActivity, String imageName, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: imageName: " + imageName + "reqCode:" + requestCode + " resultCode:" + resultCode);
        onActivityResult(fromActivity, imageName, 16, 9, requestCode, resultCode, data);
    }

    /**
     * 返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(BaseImgAppCompatActivity fromActivity, String imageName, int widthNum, int heightNum, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: imageName: " + imageName + "reqCode:" + requestCode + " resultCode:" + resultCode);
        // A non-positive width or height resets the crop ratio to 1:1.
        if (widthNum <= 0 || heightNum <= 0) {
            widthNum = 1;
            heightNum = 1;
        }
        String outImgName = imageName;
        if (outImgName == null) {
            outImgName = "output_img.jpg";
        }
        Uri newUri = null;
        Uri newUri2 = null;
        // The request codes match those set by takePhoto (1, 11) and chooseFromAlbum (2, 12). The
        // crop intents started here use 3, which this method does not handle, so that result falls
        // to the default case.
        switch (requestCode) {
            case 1: //拍照
                // A cancelled capture leaves the file unread.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        File outImgFile = getImageFile(outImgName);
                        newUri2 = Uri.fromFile(outImgFile);
                        Log.d(TAG, "onActivityResult: uri:" + newUri2.getPath());
                        fromActivity.bitmapFactory(newUri2);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "onActivityResult: take_photo," + e.getMessage());
                    }
                }
                break;
            case 11: //拍照并裁剪
                // Take-and-crop crops the captured file in place: the same URI is both the crop's
                // input and its output. No aspect ratio is set on this path.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri outImgUri = Uri.fromFile(getImageFile(outImgName));
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(outImgUri, "image/*");
                        intent.putExtra("scale", true);
                        // 指定裁剪完成以后的图片所保存的位置
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outImgUri);
                        fromActivity.startActivityForResult(intent, 3);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "onActivityResult: take_photo_and_crop," + e.getMessage());
                    }
                }
                break;
            case 2: //从相册选择
                // The album cases test data and its URI rather than resultCode. A cancelled pick
                // yields no data, so nothing happens.
                if (data != null) {
                    newUri = data.getData();
                    if (newUri != null) {
                        fromActivity.bitmapFactory(newUri);
                    }
                }
                break;
            case 12: //从相册选择并裁剪
                if (data != null) {
                    newUri = data.getData();
                    if (newUri != null) {
                        File outImgFile;
                        try {
                            // The crop output goes to a fresh file under the image name. A failure
                            // to prepare it shows a toast and ends the whole method.
                            outImgFile = createImageFile(outImgName);
                        } catch (IOException e) {
                            e.printStackTrace();
                            MsgUtil.showToastLong(fromActivity, "系统异常,无法成功获取照片");
                            return;
                        }
                        Uri outImgUri = Uri.fromFile(outImgFile);
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(newUri, "image/*");
                        intent.putExtra("scale", true);
                        // aspectX,aspectY是宽高的比
                        intent.putExtra("aspectX", widthNum);
                        intent.putExtra("aspectY", heightNum);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outImgUri);
                        fromActivity.startActivityForResult(intent, 3);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据路径转成真实路径
     *
     * @param context
     * @param contentURI
     * @return
     */
    public String getRealPathFromURI(Context context, Uri contentURI) {
        // Returns the DATA column of the first row for a content URI, or the URI's own path when
        // the resolver gives no cursor. Any exception, including a missing column or an empty
        // cursor, leaves null.
        String result = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(contentURI, null, null, null, null);
            if (cursor == null) {
                result = contentURI.getPath();
            } else {
                try {
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    result = cursor.getString(idx);
                } finally {
                    // The cursor is closed in finally, so it is released even when reading the
                    // column throws.
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * 创建文件
     *
     * @param imageName
     * @return
     */
    public File createImageFile(String imageName) throws IOException {
        //获得系统自制目录
        String imgStorePath = FrameworkUtil.getAppInfoStorageImgDir();
        String imageFileName = null;
        if (imageName == null) { //自动生成文件名
            // With no name, a timestamped name such as "IMG_20240101_120000.JPG" is generated.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            imageFileName = imgStorePath + File.separator + "IMG_" + timeStamp + ".JPG";
        } else {
            imageFileName = imgStorePath + File.separator + imageName;
        }
        File imageF = new File(imageFileName);
        // An existing file of that name is deleted. Only a File handle is returned; no new file is
        // created here.
        if (imageF.exists()) {
            imageF.delete();
        }
        return imageF;
    }

    /**
     * 获取存在的文件
     *
     * @param imageName
     * @return
     * @throws IOException
     */
    public File getImageFile(String imageName) throws IOException {
        // Only builds the File handle; it does not check that the file exists, even though the
        // method declares IOException.
        String imgStorePath = FrameworkUtil.getAppInfoStorageImgDir();
        String imageFileName = imgStorePath + File.separator + imageName;
        File imageF = new File(imageFileName);
        return imageF;
    }

    public String getImageFilePath(String imageName) {
        // Gives the same plain path that getImageFile wraps, as a string and not MD5-mapped.
        String imgStorePath = FrameworkUtil.getAppInfoStorageImgDir();
        String imageFileName = imgStorePath + File.separator + imageName;
        return imageFileName;
    }

    /**
     * 时间表转换为json串
     *
     * @param scheduleDataArr
     * @return
     */
    public String scheduleTableToJsonString(List<ActScheduleDataModel> scheduleDataArr) {
        // A null table gives null rather than an empty JSON array.
        String schedule = null;
        if (scheduleDataArr != null) {
            schedule = WEAJsonHelper.getInstance().listToJsonString(scheduleDataArr);
            Log.d(TAG, "scheduleTableToJsonString: " + schedule);
        }
        return schedule;
    }

    /**
     * 从json转为时间表
     *
     * @param jsonString
     * @return
     */
    public List<ActScheduleDataModel> jsonStringToScheduleTable(String jsonString) {
        List<ActScheduleDataModel> schedeules = null;
        // A null or empty string gives null, not an empty list.
        if (jsonString == null || jsonString.length() == 0) {
            return null;
        } else {
            schedeules = WEAJsonHelper.getInstance().jsonStringToList(jsonString);
        }
        return schedeules;
    }

    /**
     * The existence check uses the MD5-mapped path, but the loader is given the plain URI. A
     * missing local file or an empty URI shows the default picture.
     */
    public void setLocalImage(String iconImgUri, ImageView iconImg, WEASimpleImageLoader mSimpleImageLoader, final int imgSizeWInPx, final int imgSizeHInPx) {
        Log.d(TAG, "imgUriPath:" + iconImgUri);
        if (!TextUtils.isEmpty(iconImgUri)) {
            //如果本地有的话，先取本地的图片
            String filePath = iconImgUri;
            filePath = StringUtils.genMD5FilePath(filePath);
            if (FrameworkUtil.fileIsExists(filePath)) {
                // The loader may return a bitmap at once and also report through the callback.
                // Both paths apply the same sizing: a centre thumbnail crop when both sizes are
                // positive, otherwise the bitmap as is.
                Bitmap imgBitMap = mSimpleImageLoader.loadBitmapByPath(iconImgUri, iconImg, new WEASimpleImageLoader.ImageCallback(){
                    @Override
                    public void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imagePath) {
                        Log.d(TAG, "imageLoaded: path:" + imagePath);
                        if (imageBitmap != null) {
                            if (imgSizeWInPx > 0 && imgSizeHInPx > 0) {
                                imageView.setImageBitmap(ThumbnailUtils.extractThumbnail(imageBitmap, imgSizeWInPx, imgSizeHInPx));
                            } else {
                                imageView.setImageBitmap(imageBitmap);
                            }
                        } else {
                            Log.d(TAG, "imageLoaded: bitmap is null");
                        }
                    }
                });
                if (imgBitMap != null) {
                    if (imgSizeWInPx > 0 && imgSizeHInPx > 0) {
                        iconImg.setImageBitmap(ThumbnailUtils.extractThumbnail(imgBitMap, imgSizeWInPx, imgSizeHInPx));
                    } else {
                        iconImg.setImageBitmap(imgBitMap);
                    }
                }
            } else {
                iconImg.setImageResource(R.drawable.act_pt_default_pic_01);
            }
        } else {
            iconImg.setImageResource(R.drawable.act_pt_default_pic_01);
        }
    }

    /**
     * 两个temp类型中不同的部分
     */
    public String membersDiffFromTempList(String tempUserIdList1, String tempUserIdList2) {
        // Returns the ids of the first temp list that are not in the second, joined by commas, or
        // null when there are none or the first list has no id part. Order follows HashSet
        // iteration, not input order.
        String diffIdList = null;
        Set<String> idSet1 = getMemberIdSetFromTempUserIdList(tempUserIdList1);
        Set<String> idSet2 = getMemberIdSetFromTempUserIdList(tempUserIdList2);
        if (idSet1 != null) {
            if (idSet2 != null) {
                // removeAll runs on a fresh set built from the string, so neither input string is
                // affected.
                idSet1.removeAll(idSet2);
            }
            if (idSet1 != null && idSet1.size() != 0) {
                StringBuilder sb = new StringBuilder();
                for (String userId : idSet1) {
                    sb.append(userId);
                    sb.append(",");
                }
                diffIdList = sb.toString();
                if (!TextUtils.isEmpty(diffIdList)) {
                    diffIdList = diffIdList.substring(0, diffIdList.length() - 1);
                }
            }
        }
        return diffIdList;

    }

    public Set<String> getMemberIdSetFromTempUserIdList(String tempUserIdList) {
        // Needs at least two ';'-separated parts; "p;1,2" gives {"1","2"}, while "1,2" with no ';'
        // gives null.
        if (TextUtils.isEmpty(tempUserIdList)) {
            return null;
        } else {
            String[] tempArr = tempUserIdList.split(";");
            if (tempArr != null && tempArr.length > 1) {
                tempUserIdList = tempArr[1];
                return getMemberIdSetFromUserIdList(tempUserIdList);
            } else {
                return null;
            }
        }
    }

    /**
     * Splits on commas into a new mutable HashSet of strings, so duplicates collapse. Empty input
     * gives null.
     */
    public Set getMemberIdSetFromUserIdList(String userIdList) {
        Set idSet = null;
        if (TextUtils.isEmpty(userIdList)) {
            return null;
        } else {
            String[] arr = TextUtils.split(userIdList, ",");
            idSet = new HashSet<String>(Arrays.asList(arr));
        }
        return idSet;
    }

    /**
     * 从临时成员列表中，获取成员列表
     */
    public String getMemberListFromTempUserIdList(String tempUserIdList) {
        // Returns the id part after the first ';' as is, or null when the input is empty or has no
        // second part.
        String memberList = null;
        if (!TextUtils.isEmpty(tempUserIdList)) {
            String[] tempArr = tempUserIdList.split(";");
            if (tempArr.length > 1 && tempArr[1] != null) {
                memberList = tempArr[1];
            } else {
                Log.e(TAG, "getMemberListFromTempUserIdList: error, not found memberlist, should not be published.");
            }
        }
        return memberList;
    }

    /**
     * 准备带有回复的发送人
     * @param sender
     * @param receiver
     * @return
     */
    public SpannableStringBuilder genAttributedSenderWithReceiver(String sender, String receiver) {
        // Sender "Ann" and receiver "Bob" give "Ann 回复 Bob:". The sender is blue and underlined,
        // the reply word bold, and the receiver purple-blue and underlined. An empty sender gives
        // just ":" and ignores the receiver.
        SpannableStringBuilder attributedStr = new SpannableStringBuilder();
        if (TextUtils.isEmpty(sender)) {
            attributedStr = attributedStr.append(":");
        } else {
            int start = 0;
            //发送人
            attributedStr.append(sender);
            attributedStr.setSpan(new ForegroundColorSpan(Color.BLUE), start, attributedStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            attributedStr.setSpan(new UnderlineSpan(), start, attributedStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (TextUtils.isEmpty(receiver)) {
                attributedStr = attributedStr.append(":");
            } else {
                start = attributedStr.length();
                attributedStr.append(" 回复 ");
                attributedStr.setSpan(new StyleSpan(Typeface.BOLD), start, attributedStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = attributedStr.length();
                attributedStr.append(receiver);
                attributedStr.setSpan(new ForegroundColorSpan(0xFF5C63FC), start, attributedStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                attributedStr.setSpan(new UnderlineSpan(), start, attributedStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                attributedStr = attributedStr.append(":");
            }
        }
        return attributedStr;
    }

    /**
     * 从成员列表中，获取参与者
     * @param userId
     * @param memberList
     * @return
     */
    public ActMemberBean getMemberInMemberList(long userId, Set<ActMemberBean> memberList) {
        // Linear scan that returns the first member with the given user id. Null entries are
        // skipped, and an empty or null set gives null.
        ActMemberBean member = null;
        if (memberList == null || memberList.isEmpty()) {
            return null;
        } else {
            Iterator<ActMemberBean> it = memberList.iterator();
            while (it.hasNext()) {
                ActMemberBean mem = it.next();
                if (mem != null) {
                    if (mem.getUserId() == userId) {
                        member = mem;
                        break;
                    }
                }
            }
            return member;
        }
    }

    /**
     * 清除用户已经被删的数据
     */
    public void cleanRemovedItemsFromQuery(List<ActActivityBean> activities, long currentUserId, boolean bPeerLovedArr, boolean bOnlyInvited, boolean bDelete) {
        // Removes, in place, activities from which the current user is absent or removed. With
        // bOnlyInvited it also removes those the user created.
        if (activities == null || activities.isEmpty()) {
            return;
        }
        List<Integer> toBeDeleted = new ArrayList<>();
        for (int i = 0; i < activities.size(); i++) {
            ActActivityBean activity = activities.get(i);
            if (activity != null) {
                boolean bRemoved = activity.notInOrRemovedFromMemberList(activity.getCreator(), currentUserId, bPeerLovedArr);
                if (bRemoved) {
                    toBeDeleted.add(i);
                    if (bDelete) { //需要更新删除
                        // Removed activities are also marked deleted locally when bDelete is set.
                        // The category byte is passed as the removed-list index.
                        removeActLocally(activity.getEntityId(), activity.getCategory().byteValue());
                    }
                } else {
                    if (bOnlyInvited) { //只显示被邀请的活动
                        if (activity.getCreator() == currentUserId) { //是创建人
                            toBeDeleted.add(i);
                        }
                    }
                }
            }
        }
        if (!toBeDeleted.isEmpty()) {
            // Indices are removed from the highest down so earlier indices stay valid. With
            // indices [1, 3], 3 goes first and then 1. intValue() makes this the remove-by-index
            // overload, not remove-by-object.
            for (int i = toBeDeleted.size() - 1; i >= 0; i--) {
                activities.remove(toBeDeleted.get(i).intValue());
            }
        }
    }

    /**
     * 多规则排序
     * @param activities
     */
    public List<ActActivityBean> multiSortActItems(List<ActActivityBean> activities, long currentUserId) {
        // Returns a new list: unfinished activities sorted by creation date, followed by finished
        // or cancelled ones sorted by end time. Null entries are dropped, and the input list is
        // left unchanged.
        if (activities == null) {
            return null;
        }
        List<ActActivityBean> unfinishedArr = new ArrayList<>(0);
        List<ActActivityBean> finishedArr = new ArrayList<>(0);
        for (ActActivityBean item : activities) {
            if (item == null) {
                continue;
            }
            if (item.beFinished() || item.beenCancelled()) { //判断是否结束或被取消
                finishedArr.add(item);
            } else {
                unfinishedArr.add(item);
            }
        }
        WEAActComparator comparator = new WEAActComparator("creationDate", false);
        WEAActComparator comparator1 = new WEAActComparator("endTime", false);
        Collections.sort(unfinishedArr, comparator);
        Collections.sort(finishedArr, comparator1);

        unfinishedArr.addAll(finishedArr);
        return unfinishedArr;
    }

    /**
     * 多规则排序
     * @param activities
     */
    public List<WEAActItemDataModel> multiSortActItemsV2(List<WEAActItemDataModel> activities) {
        // Model-level version of multiSortActItems. Its split uses only the models' finished flag,
        // and it sorts by createdTime and endTime.
        if (activities == null) {
            return null;
        }
        List<WEAActItemDataModel> unfinishedArr = new ArrayList<>(0);
        List<WEAActItemDataModel> finishedArr = new ArrayList<>(0);
        for (WEAActItemDataModel item : activities) {
            if (item == null) {
                continue;
            }
            if (item.isFinished()) {
                finishedArr.add(item);
            } else {
                unfinishedArr.add(item);
            }
        }
        WEAActItemModelComparator comparator = new WEAActItemModelComparator("createdTime", false);
        WEAActItemModelComparator comparator1 = new WEAActItemModelComparator("endTime", false);
        Collections.sort(unfinishedArr, comparator);
        Collections.sort(finishedArr, comparator1);

        unfinishedArr.addAll(finishedArr); //其他的缀后
        return unfinishedArr;
    }

    /**
     * 更新角标显示
     * @param context
     * @param bgBtn
     * @param badgeType
     */
    public void updateImBadge(Context context, TextView bgBtn, EActBadgeType badgeType) {
        Log.d(TAG, "updateImBadge: badgeType:" + badgeType);
        // badgeType must be non-null, since compareTo is called on it. A new badge shows a red dot
        // and an updated badge a yellow dot. Any other type hides the view, changing visibility
        // only when it actually differs.
        if (bgBtn != null) {
            boolean bInLayout = (bgBtn.getVisibility() == View.VISIBLE);
            if (badgeType.compareTo(EActBadgeType.ActBadgeNew) == 0) { //红点
                if (bInLayout == false) {
                    bgBtn.setVisibility(View.VISIBLE);
                }
                bgBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.de_dot_red_point));
            } else if (badgeType.compareTo(EActBadgeType.ActBadgeUpdated) == 0) { //黄点
                if (bInLayout == false) {
                    bgBtn.setVisibility(View.VISIBLE);
                }
                bgBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.de_dot_yellow_point));
            } else {
                if (bInLayout != false) {
                    bgBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 返回数据库转化成ActActivityBean
     * @param infoBean
     * @return
     */
    public ActActivityBean genFromActBasicInfo(ActBasicInfoBean infoBean) {
        // Copies each field of the parcel-side info into a new bean and returns null for null
        // input.
        ActActivityBean actBean;
        if (infoBean == null) {
            actBean = null;
        } else {
            actBean = new ActActivityBean();
            actBean.setEntityId(infoBean.getEntityId());
            actBean.setTitle(infoBean.getTitle());
            actBean.setType(infoBean.getType());
            actBean.setCategory(infoBean.getCategory());
            actBean.setStatus(infoBean.getStatus());
            actBean.setDesc(infoBean.getDesc());
            actBean.setCreator(infoBean.getCreator());
            actBean.setCreatorName(infoBean.getCreatorName());
            actBean.setOrganizer(infoBean.getOrganizer());
            actBean.setOrganizerName(infoBean.getOrganizerName());
            actBean.setAddress(infoBean.getAddress());
            actBean.setCityName(infoBean.getCityName());
            actBean.setDistrictName(infoBean.getDistrictName());
            actBean.setBeginTime(infoBean.getBeginTime());
            actBean.setEndTime(infoBean.getEndTime());
            actBean.setAcceptingEndTime(infoBean.getAcceptingEndTime());
            actBean.setFeePay(infoBean.getFeePay());
            actBean.setAttrContentFileName(infoBean.getAttrContentFileName());
            actBean.setScheduleInfo(infoBean.getScheduleInfo());
            actBean.setMaxCandidatee(infoBean.getMaxCandidatee());
            actBean.setNumOfAccepted(infoBean.getNumOfAccepted());
            actBean.setActIconFileName(infoBean.getActIconFileName());
            actBean.setSwitchesTag(infoBean.getSwitchesTag());
            actBean.setNeedEnroll(infoBean.getNeedEnroll());
            actBean.setReminderOffsetType(infoBean.getReminderOffsetType());
            actBean.setRecurrenceType(infoBean.getRecurrenceType());
            actBean.setCreationDate(infoBean.getCreationDate());
            actBean.setTempUserIdList(infoBean.getTempUserIdList());
            actBean.setMyLocationInfo(infoBean.getMyLocationInfo());
            actBean.setFootprintOrActId(infoBean.getFootprintOrActId());

            //转换成员列表
            List<ActMemberParcelBO> parcelBOS = infoBean.getMembers();
            // Members are converted one by one, skipping null parcels and conversions that return
            // null. The list is set only when something remains, so otherwise the bean keeps its
            // default member list.
            if (parcelBOS != null && !parcelBOS.isEmpty()) {
                List<ActMemberBean> members = new ArrayList<>(parcelBOS.size());
                for(ActMemberParcelBO parcel : parcelBOS) {
                    if (parcel != null) {
                        ActMemberBean memberBean = parcel.toMemberBean();
                        if (memberBean != null) {
                            members.add(memberBean);
                        }
                    }
                }
                if (!members.isEmpty()) {
                    actBean.setMembers(members);
                }
            }
        }
        return actBean;
    }

    /**
     * 从活动数据转成足迹
     * @param beans
     * @return
     */
    public List<WEAFootprintItemDataModel> fillFootPrintDataList(List<ActActivityBean> beans) {
        // beans must be non-null and contain no null elements, since each item is read without a
        // check. Returns null when there is no current user or no local image directory.
        Log.d(TAG, "fillFootPrintDataList: size:" + beans.size());
        WEAFootprintItemDataModel dataModel;
        List<WEAFootprintItemDataModel> dataList;
        long currentUserId = WEAContext.getInstance().getCurrentUserId();
        String localImgStorePath = FrameworkUtil.getAppInfoStorageImgDir();
        if (currentUserId == 0 || TextUtils.isEmpty(localImgStorePath)) {
            return null;
        }
        dataList = new ArrayList<>(beans.size());
        for (int index = 0; index < beans.size(); index++) {
            ActActivityBean bean = beans.get(index);
            WEAFootprintItem item = makeFootprintItemFromActItem(bean);

            String nickName = item.getNickName();
            String createdTime = DateUtil.outputDateStingWithRecentThreeDays(item.getCreatedTime(), true, true, false);
            String address = item.getAddress();
            if (TextUtils.isEmpty(nickName)) {
                nickName = "";
            }
            String desc = item.getInfoDesc();
            String imgNameList = item.getImgNameList();
            String[] imgNameArr = null;
            int pictureNum = 0;
            // The bean's schedule field holds the comma-separated image names.
            // "2105_1.JPG,2105_2.JPG" gives two pictures and the label "共2张图片".
            if (imgNameList != null && imgNameList.length() > 0) {
                imgNameArr = TextUtils.split(imgNameList, ",");
                if (imgNameArr != null) {
                    pictureNum = imgNameArr.length;
                }
            } else {
                Log.d(TAG, "fillDataList: index:" + index + " no images, id:" + item.getEntityId() + " desc:" + item.getInfoDesc());
            }
            String imgsNumber = "共" + pictureNum + "张图片";

            // Image URLs use the remote base path for the creator, or the local image directory
            // for drafts, followed by each image's thumbnail name.
            String urlPath = "http://static.demo-host.example:8000/img/user/" + bean.getCreator() + "/";
            if (bean.beDraft()) {
                urlPath = localImgStorePath + File.separator;
            }

            ArrayList<String> dataUrls;
            if (pictureNum > 0) {
                dataUrls = new ArrayList<String>(imgNameArr.length);
                for (String imgName : imgNameArr) {
                    if (imgName != null && imgName.length() > 0) {
                        String nailImgName = StringUtils.genThumbnailFileName(imgName, true);
                        dataUrls.add(urlPath + nailImgName);
                    }
                }
            } else {
                // A footprint with no images still gets one URL: the placeholder from
                // getEmptyFootprintImgName, so the view always has something to load.
                dataUrls = new ArrayList<String>(1);
                String emptyImgName = getInstance().getEmptyFootprintImgName(bean.getEntityId());
                dataUrls.add(urlPath + emptyImgName);
            }

            //处理角标
            EActBadgeType badgeType = bean.badgeTypeOfActivityItem(currentUserId);

            dataModel = new WEAFootprintItemDataModel();
            dataModel.setActivityId(bean.getEntityId());
            dataModel.setImageUrls(dataUrls);
            dataModel.setCreator(item.getCreator());
            dataModel.setNickName(nickName);
            dataModel.setCreatedTime(createdTime);
            dataModel.setAddress(address);
            dataModel.setDesc(desc);
            dataModel.setImgsNum(imgsNumber);
            dataModel.setBeDraft(bean.beDraft());
            dataModel.setBadgeType(badgeType);
            dataModel.setLooksNum(item.getLooksNum());
            dataModel.setLikesNum(item.getLikesNum());
            dataModel.setMsgsNum(item.getMsgsNum());

            dataModel.setLikesMsgsTag(item.getLikesMsgsTag());
            dataModel.setbLikedByMe(isActLikedByMe(dataModel.getActivityId()));

            dataList.add(dataModel);
        }
        return dataList;
    }

    /**
     * 判断活动 是否被本地用户点赞
     * @param actId
     * @return
     */
    public boolean isActLikedByMe(long actId) {
        // Looks the id up, as a string, in the locally persisted liked list.
        boolean bLiked = WEAContext.getInstance().checkActIdInLikedList("" + actId);
        return bLiked;
    }

    /**
     * 刷新图片并上传
     * @param actId
     * @param imgFileName
     * @param srcType
     * @param actMgr
     * @param callBackLsner
     */
    public synchronized void refreshAndUploadImgs(long actId, String imgFileName, byte srcType, ActivityMgrIntf actMgr, final WEACallbackListener callBackLsner) {
        // The method is synchronized on the singleton, so uploads run through it one at a time.
        // Missing input counts as success and the caller gets onFinish "ok".
        if (imgFileName == null || imgFileName.length() == 0 || actMgr == null) {
            if (callBackLsner != null) {
                callBackLsner.onFinish("ok");
            }
            return;
        }

        String localImgPath = FrameworkUtil.getFullPathOfImageFile(imgFileName);
        String md5FilePath = StringUtils.genMD5FilePath(localImgPath);
        //本地没有该图片则跳过上传
        if (!FrameworkUtil.fileIsExists(md5FilePath)) {
            Log.e(TAG, "refreshAndUploadImgs: 本地没有找到该图片 - " + imgFileName);
            if(callBackLsner != null){
                callBackLsner.onFinish("ok");
            }
            return;
        }

        actMgr.uploadImageFile(actId, imgFileName, srcType, new WEACallbackListener() {
            @Override
            public void onFinish(Object object) {
                if (callBackLsner != null) {
                    callBackLsner.onFinish("ok");
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (callBackLsner != null) {
                    callBackLsner.onError(error);
                }
            }
        });
    }

    /**
     * 获取我在活动中的身份类型名称
     * @param typeOnAct
     * @return
     */
    public String getEnrollTypeName(byte typeOnAct) {
        // Codes 1 to 7 have labels; every other value, including draft 0 and onlooker 8, gives
        // "unknown".
        String enrollTypeName = "未知";
        switch (typeOnAct) {
            case 1:
                enrollTypeName = "参加";
                break;
            case 2:
                enrollTypeName = "不参加";
                break;
            case 3:
                enrollTypeName = "可能";
                break;
            case 4:
                enrollTypeName = "未处理";
                break;
            case 5:
                enrollTypeName = "转邀";
                break;
            case 6:
                enrollTypeName = "待批准";
                break;
            case 7:
                enrollTypeName = "未批准";
                break;
            default:
                break;
        }
        return enrollTypeName;
    }

    /**
     * 新增(减少)喜欢的数量
     * @param dataModel
     * @param currentUserId
     * @param bAdd
     */
    public void addLikeNum(final WEABaseActItemDataModel dataModel, final long currentUserId, final boolean bAdd) {
        // Updates the model and the local store first, and only then the server. Removing a like
        // from a count of 0 gives -1, which is clamped to 0.
        if (dataModel != null) {
            final long actId = dataModel.getActivityId();
            int likeNum = dataModel.getLikesNum();
            if (bAdd) {
                likeNum += 1;
            } else {
                likeNum -= 1;
            }
            //纠错
            if (likeNum < 0) {
                likeNum = 0;
            }
            dataModel.setLikesNum(likeNum);
            dataModel.likesTagsUpdated(false);
            dataModel.setbLikedByMe(bAdd);
            if (mActMgr == null) {
                mActMgr = new ActivityMgrImpl();
            }
            if (mActMgr != null) {
                mActMgr.updateLikesMsgsOfActLocally(actId, likeNum, true);
                // The persisted liked list changes only on server success. On error the model and
                // local count keep the new value.
                mActMgr.addActLikes(actId, currentUserId, bAdd, false, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object object) {
                        if (bAdd) {
                            WEAContext.getInstance().appendActLikedList("" + actId);
                        } else {
                            WEAContext.getInstance().removeFromActLikedList("" + actId);
                        }
                        Log.d(TAG, "onFinish: ");
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Log.e(TAG, "onError: " + error.getLocalizedMessage());
                    }
                });
            }
        }
    }

    /**
     * 设置活动报名默认项
     * @return
     */
    public String genDefaultEnrollItems() {
        // The default enrolment form has one item, the name field, and is returned as a JSON array
        // string.
        List<EnrollItemDataModel> mDataList = new ArrayList<>();
        //姓名
        EnrollItemDataModel model = new EnrollItemDataModel("姓名", (byte)0, 1, 1);
        mDataList.add(model);

        String document = WEAJsonHelper.getInstance().listToJsonString(mDataList);
        return document;
    }

    /**
     * 计算表头的数量
     * @param dataList
     * @return
     */
    public ArrayList<Integer> countHeaderTypes(List<EnrollItemDataModel> dataList) {
        // Returns the positions of rows whose type is 111, counted in the original list, so
        // skipped null rows still take up a position. Types [111, 1, null, 111] give [0, 3]. A
        // null or empty list gives null.
        ArrayList<Integer> headerTypes;
        if (dataList == null || dataList.size() == 0) {
            return null;
        } else {
            headerTypes = new ArrayList<>();
            int allSize = dataList.size();
            for (int i = 0; i < allSize; i++) {
                EnrollItemDataModel model = dataList.get(i);
                if (model == null) {
                    continue;
                }
                int rowType = model.getType();
                if (rowType == 111) { //表头类型
                    headerTypes.add(i);
                }
            }
        }
        return headerTypes;
    }

    /**
     * 判断是否是免费的
     * @param feeStr
     * @return
     */
    public boolean isFreeForActPay(String feeStr) {
        // Empty or null means free. A numeric fee below 0.001 is free, so "0" is free and "0.5" is
        // not. Text that is not a number is free only if it is exactly the "free" word.
        boolean bFree = false;
        if (!StringUtils.isNull(feeStr)) {
            if (StringUtils.isNumberic(feeStr)) {
                float feeVal = Float.valueOf(feeStr);
                if (feeVal < 0.001) {
                    bFree = true;
                } else {
                    bFree = false;
                }
            } else {
                if (feeStr.equals("免费")) {
                    bFree = true;
                }
            }
        } else {
            bFree = true;
        }
        return bFree;
    }

    /**
     * 判断是否是数字
     * @param feeStr
     * @return
     */
    public boolean isNumericForActPay(String feeStr) {
        // Empty or null input is treated as non-numeric; otherwise StringUtils decides.
        boolean bNumeric = false;
        if (!StringUtils.isNull(feeStr)) {
            bNumeric = StringUtils.isNumberic(feeStr);
        }
        return bNumeric;
    }

    /**
     * 返回可读退款说明信息
     * @param context
     * @param refundCondition
     * @param bOnlyRefundOrNot
     * @return
     */
    public String displayRefundCondition(Context context, String refundCondition, boolean bOnlyRefundOrNot){
        // Empty input and "okbefore" mean refundable with no deadline. "never" means no refund.
        // "ok<N>before" means refundable up to N days, so "ok3before" puts 3 between the two
        // string parts. Any other text leaves the result null.
        if(context == null){
            return null;
        }
        String result = null;
        boolean bAllowToRefund = false;
        if (StringUtils.isNull(refundCondition) || refundCondition.equals("okbefore")) {
            result = context.getString(R.string.cfg_refund_condition1_title);
            bAllowToRefund = true;
        } else if(refundCondition.equals("never")) {
            bAllowToRefund = false;
            result = context.getString(R.string.cfg_refund_condition3_title);
        } else if(refundCondition.startsWith("ok") && refundCondition.endsWith("before") ){
            // For "ok3before", start is 2 and end is 3, so the days text is "3". "okxbefore" fails
            // the numeric check and leaves the result null.
            int start = refundCondition.indexOf("ok") + 2;
            int end = refundCondition.indexOf("before");
            if(start < end){
                String days = refundCondition.substring(start, end);
                if(StringUtils.isNumberic(days)){
                    int daysTbRefunded = Integer.valueOf(days);
                    result = context.getString(R.string.cfg_refund_condition2_1_title) + daysTbRefunded + context.getString(R.string.cfg_refund_condition2_2_title);
                    bAllowToRefund = true;
                }
            }
        }
        // When only a yes or no is wanted, the detailed text is replaced. An unrecognised
        // condition counts as not refundable here.
        if (bOnlyRefundOrNot) {
            if (bAllowToRefund) {
                result = context.getString(R.string.cfg_refund_condition4_title);
            } else {
                result = context.getString(R.string.cfg_refund_condition3_title);
            }
        }
        return result;
    }

    /**
     * 判断是否可以进行退款操作
     * @param refundCondition
     * @return
     */
    public boolean checkIfRefund(String refundCondition) {
        // Same grammar as displayRefundCondition. Empty input, "okbefore" and "ok<N>before" with a
        // numeric N allow a refund. Anything else, including "never", does not.
        boolean bCanRefund = false;
        if (StringUtils.isNull(refundCondition)) {
            bCanRefund = true;
        } else if(refundCondition.equals("okbefore")) {
            bCanRefund = true;
        } else if (refundCondition.equals("never")) {
            bCanRefund = false;
        } else if (refundCondition.startsWith("ok") && refundCondition.endsWith("before")) {
            int start = refundCondition.indexOf("ok") + 2;
            int end = refundCondition.indexOf("before");
            if(start < end) {
                String days = refundCondition.substring(start, end);
                if (StringUtils.isNumberic(days)) {
                    bCanRefund = true;
                }
            }
        }
        return bCanRefund;
    }

    /**
     * 游览模式初始化我的频道
     */
    public ArrayList<WEAMyChannelInfoModel> genDefaultChannels() {
        ArrayList<WEAMyChannelInfoModel> channels = null;
        // Needs at least five fixed names, since the first five are read by index below. With
        // fewer, a toast is shown and null is returned.
        if (mMyChannelsFixed.length <= 4) {
            MsgUtil.showToast(WEAContext.getInstance().getContext(), "出错了，我的频道中必须有至少5个固定频道哦");
        } else {
            ArrayList<WEAMyChannelInfoModel> myChannels = new ArrayList<>();
            // The five fixed channels take positions 0 to 4 and are not removable. Two sample
            // channels under a sports parent follow at positions 5 and 6 and are removable.
            WEAMyChannelInfoModel model = new WEAMyChannelInfoModel(mMyChannelsFixed[0], null, 0, false, true); //精选
            myChannels.add(model);
            model = new WEAMyChannelInfoModel(mMyChannelsFixed[0 + 1], null, 1, false, true); //我发布的
            myChannels.add(model);
            model = new WEAMyChannelInfoModel(mMyChannelsFixed[1 + 1], null, 2, false, true);  //我参与的
            myChannels.add(model);
            model = new WEAMyChannelInfoModel(mMyChannelsFixed[2 + 1], null, 3, false, true);//我关注的
            myChannels.add(model);
            model = new WEAMyChannelInfoModel(mMyChannelsFixed[3 + 1], null, 4, false, true); //我被邀的
            myChannels.add(model);
            model = new WEAMyChannelInfoModel("羽毛球", "运动", 5, true, true); //新增在我的频道中
            myChannels.add(model);
            model = new WEAMyChannelInfoModel("网球", "运动", 6, true, true); //新增在我的频道中
            myChannels.add(model);

            channels = myChannels;
        }
        return channels;
    }

    /**
     * 通过活动类型属性列表，生成自义定频道
     * @param myChannelType1
     * @return
     */
    public ArrayList<WEAMyChannelInfoModel> genMyChannels(String myChannelType1) {
        Log.d(TAG, "genMyChannels: " + myChannelType1);
        ArrayList<WEAMyChannelInfoModel> myChannels = null;
        if (StringUtils.isNull(myChannelType1)) {
            myChannels = null;
        } else {
            myChannels = new ArrayList<>();
            List<String> mMyChannels = Arrays.asList(mMyChannelsFixed);
            // Each comma-separated name becomes a channel. Fixed names are not removable and have
            // no parent; other names get their parent from the activity-type table.
            String[] arr = TextUtils.split(myChannelType1, ",");
            WEAMyChannelInfoModel model;
            String parentName;
            String dispName;
            int size = arr.length;
            for (int i = 0; i < size; i++) {
                dispName = arr[i];
                boolean bRemovable = true;
                if (StringUtils.isNotNull(dispName)) {
                    if (mMyChannels.contains(dispName)) {
                        parentName = null;
                        bRemovable = false;
                    } else {
                        parentName = PubActTypeBeanDaoHelper.getInstance().getParentNameOfType(dispName);
                    }
                    Log.d(TAG, "genMyChannels: parent:" + parentName + " dispname:" + dispName);
                    // The position is the index in the split array, so empty entries leave gaps.
                    // "精选,,羽毛球" gives positions 0 and 2.
                    model = new WEAMyChannelInfoModel(dispName, parentName, i, bRemovable, true);
                    myChannels.add(model);
                }
            }
        }
        return myChannels;
    }

    /**
     * 通过模型列表返回逗号分隔的自义定列表
     * @param dataList
     * @return
     */
    public String genMyChannelsFromDataList(List<WEAMyChannelInfoModel> dataList) {
        // Keeps only models that are in the channel, have row type 110 and have a non-empty name,
        // joined by commas. Null if none qualify. List elements must be non-null.
        String myChannelStr = null;
        if (dataList == null || dataList.size() == 0) {
            myChannelStr = null;
        } else {
            int size = dataList.size();
            String dispName;
            WEAMyChannelInfoModel model;
            StringBuilder bd = new StringBuilder();
            for (int i = 0; i < size; i++) {
                model = dataList.get(i);

                dispName = model.getDisplayName();
                if (model.isInMyChannel() && model.getRowType() == 110 && StringUtils.isNotNull(dispName)) {
                    bd.append(dispName);
                    bd.append(",");
                }
            }
            if (bd.length() > 0) {
                myChannelStr = bd.toString();
                if (myChannelStr.endsWith(",")) {
                    myChannelStr = myChannelStr.substring(0, myChannelStr.length() - 1);
                }
            }
        }
        return myChannelStr;
    }

    /**
     * 判断自义定频道是否有修改
     * @param channels1
     * @param channels2
     * @return
     */
    public boolean isChangedMyChannels(ArrayList<WEAMyChannelInfoModel> channels1, ArrayList<WEAMyChannelInfoModel> channels2) {
        boolean bChanged = false;
        // Both null means unchanged, while exactly one null or a different size means changed.
        if (channels1 == null && channels2 != null) {
            bChanged = true;
        } else if (channels1 != null && channels2 == null) {
            bChanged = true;
        } else if (channels1 == null) {
            bChanged = false;
        } else if (channels1.size() != channels2.size()) {
            bChanged = true;
        } else {
            int size = channels1.size();
            WEAMyChannelInfoModel model1;
            WEAMyChannelInfoModel model2;
            String value1 = null;
            String value2 = null;
            // Names are compared by position. A pair counts as changed only when the first name is
            // non-null and differs from the second.
            for (int i = 0; i < size; i++) {
                model1 = channels1.get(i);
                model2 = channels2.get(i);
                if (model1 != null) {
                    value1 = model1.getDisplayName();
                }
                if (model2 != null) {
                    value2 = model2.getDisplayName();
                }
                if (value1 != null && value1.equals(value2) == false) {
                    bChanged = true;
                    break;
                }
            }
        }
        return bChanged;
    }
}
