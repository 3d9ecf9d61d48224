/*
 * Turns JSON objects sent by the server into the app's bean and data-model objects, and converts
 * between Gson-serialized strings and Java lists or maps. A single lazily created instance,
 * obtained through getInstance, offers one converter per bean type. Every ConvertJsonObjectTo
 * method returns null for a null object and for a value that cannot be read as the requested type;
 * otherwise it copies the keys it knows onto a new bean through setters. Converters with date
 * fields parse them in a second step whose failures are only printed, so the bean is still
 * returned. The activity converter feeds its nested members array through the member converter,
 * and the static toMap, toList and fromJson methods recursively unwrap org.json structures into
 * plain collections.
 */
package com.privatro.weact.common.network.utils;

import android.text.TextUtils;
import android.util.Log;

import com.privatro.weact.bean.ActAccountBean;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActFileBean;
import com.privatro.weact.bean.ActFriendBean;
import com.privatro.weact.bean.ActLikesBean;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.bean.ActMessageBean;
import com.privatro.weact.bean.ActOrderBean;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.bean.ActUserFocusBean;
import com.privatro.weact.bean.ActUserGroupBean;
import com.privatro.weact.bean.PubActTypeBean;
import com.privatro.weact.bean.PubAdFileBean;
import com.privatro.weact.common.base.WEAAppVersionItem;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.functions.bo.ActBaseImg;
import com.privatro.weact.functions.bo.ActScheduleDataModel;
import com.privatro.weact.functions.bo.EnrollItemDataModel;
import com.privatro.weact.functions.bo.WEAAccountBookDataModel;
import com.privatro.weact.functions.bo.WEABaseJsonItem;
import com.privatro.weact.functions.bo.WEATicketCheckedHistDataModel;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state: its only field is the shared instance, and every converter works only
 * on its argument and a new bean.
 */
public class WEAJsonHelper {
    /**
     * Declared volatile so that a thread which sees a non-null reference in the unlocked first
     * check also sees a fully constructed instance.
     */
    private static volatile WEAJsonHelper jsonHelper = null;
    /**
     * Private so that instances come only from getInstance.
     */
    private WEAJsonHelper() {}
    public static WEAJsonHelper getInstance() {
        // The first check skips locking once the instance exists. The second check inside the lock
        // stops two threads that both passed the first check from creating two instances.
        if (jsonHelper == null) {
            synchronized (WEAJsonHelper.class) {
                if (jsonHelper == null)
                    jsonHelper = new WEAJsonHelper();
            }
        }
        return jsonHelper;
    }

    /**
     * Maps the server's user keys onto an ActUserBean; userId becomes the entity id, headPicName
     * the logo and mobile the phone number. A key that is absent or holds JSON null is skipped,
     * leaving the bean's default for that field.
     */
    public ActUserBean ConvertJsonObjectToUserInfo(JSONObject obj) {
        if (obj == null) return null;
        ActUserBean user = new ActUserBean();
        try {
            if (!obj.isNull("userId"))
                user.setEntityId(obj.getLong("userId"));
            if (!obj.isNull("nickName"))
                user.setNickName(obj.getString("nickName"));
            if (!obj.isNull("headPicName"))
                user.setMyLogo(obj.getString("headPicName"));
            if (!obj.isNull("headPicVer"))
                user.setHeadPicVer(obj.getInt("headPicVer"));
            if (!obj.isNull("description"))
                user.setDesc(obj.getString("description"));
            if (!obj.isNull("signInfo"))
                user.setSignInfo(obj.getString("signInfo"));
            if (!obj.isNull("myChannels"))
                user.setMyChannels(obj.getString("myChannels"));
            if (!obj.isNull("mobile"))
                user.setUserMobilePhone(obj.getString("mobile"));
            // The int is narrowed to a byte, which keeps only the low 8 bits, so a value of 300
            // would be stored as 44.
            if (!obj.isNull("gender"))
                user.setGender((byte) obj.getInt("gender"));
            if (!obj.isNull("address"))
                user.setAddress(obj.getString("address"));
            if (!obj.isNull("actsDeleted"))
                user.setActsDeleted(obj.getString("actsDeleted"));
            if (!obj.isNull("ftsDeleted"))
                user.setFtsDeleted(obj.getString("ftsDeleted"));
            if (!obj.isNull("versionDeleted"))
            {
                // Read as text and then parsed, so a JSON number 5 arrives as "5" and becomes 5. A
                // non-numeric text throws NumberFormatException, which the JSONException handler
                // below does not catch, so it leaves the method.
                String version = obj.getString("versionDeleted");
                user.setVersionDeleted(Integer.valueOf(version));
            }
        } catch (JSONException e) {
            // Any value that cannot be coerced in the block above discards the partly filled bean.
            e.printStackTrace();
            return null;
        }
        // Dates are parsed in a separate block so that a bad date cannot lose the fields already
        // copied. The return in finally hands back the bean after a PropertyErrorException or
        // ParseException has been printed, and it also ends any other exception raised in this
        // block.
        try
        {
            // DateUtil.stringToDate gets the fixed pattern of year-month-day followed by
            // hours:minutes:seconds; text in another layout ends up in the ParseException branch.
            if (!obj.isNull("createDate"))
                user.setCreateDate(DateUtil.stringToDate(obj.getString("createDate"),
                        "yyyy-MM-dd HH:mm:ss"));
            return user;
        } catch (PropertyErrorException e)
        {
            e.printStackTrace();
        } catch (ParseException e)
        {
            e.printStackTrace();
        } finally
        {
            return user;
        }
    }

    /**
     * Builds a friendship record: pid becomes the entity id, and userId and friendId name the two
     * sides. The server's state key is stored through setStatus.
     */
    public ActFriendBean ConvertJsonObjectToFriendInfo(JSONObject obj) {
        if (obj == null) return null;
        ActFriendBean bean = new ActFriendBean();
        try {
            if (!obj.isNull("pid"))
                bean.setEntityId(obj.getLong("pid"));
            if (!obj.isNull("userId"))
                bean.setUserId(obj.getLong("userId"));
            if (!obj.isNull("friendId"))
                bean.setFriendId(obj.getLong("friendId"));
            // has only checks that the key is present, so a nickName or remarkName given as JSON
            // null still reaches getString, unlike the isNull-guarded keys.
            if(obj.has("nickName"))
                bean.setNickName(obj.getString("nickName"));
            if(obj.has("remarkName"))
                bean.setRemarkName(obj.getString("remarkName"));
            if (!obj.isNull("desc"))
                bean.setDesc(obj.getString("desc"));
            if (!obj.isNull("state"))
                bean.setStatus((byte) obj.getInt("state"));
            if (!obj.isNull("friendHeadPicVer"))
                bean.setFriendHeadPicVer(obj.getInt("friendHeadPicVer"));
         } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        try
        {
            // The two dates are parsed in order; if invitationDate fails, acceptedDate is not
            // attempted, yet the bean is still returned.
            if (!obj.isNull("invitationDate"))
                bean.setInvitationDate(DateUtil.stringToDate(obj.getString("invitationDate"),
                        "yyyy-MM-dd HH:mm:ss"));
            if (!obj.isNull("acceptedDate"))
                bean.setAcceptedDate(DateUtil.stringToDate(obj.getString("acceptedDate"),
                        "yyyy-MM-dd HH:mm:ss"));
            return bean;
        } catch (PropertyErrorException e)
        {
            e.printStackTrace();
        } catch (ParseException e)
        {
            e.printStackTrace();
        } finally { return bean; }
     }

    /**
     * Builds a user group whose member ids are flattened from a JSON array into one
     * comma-separated string.
     */
    public ActUserGroupBean ConvertJsonObjectToUserGroup(JSONObject obj) {
        if (obj == null)
            return null;
        ActUserGroupBean bean = new ActUserGroupBean();
        try {
            if (!obj.isNull("groupId"))
                bean.setEntityId(obj.getLong("groupId"));
            if (!obj.isNull("userId"))
                bean.setUserId(obj.getLong("userId"));
            // Only positive ids are kept; for the array [3, 0, 7] the builder holds "3,7," and the
            // trailing comma is cut, giving "3,7".
            if(!obj.isNull("friendList")) {
                StringBuilder builder = new StringBuilder();
                JSONArray mArr = obj.getJSONArray("friendList");
                Log.d("JsonHelper", "ConvertJsonObjectToUserGroup: arr:" + mArr);
                for(int i=0; i<mArr.length(); i++) {
                   // An element that cannot be read as an int throws JSONException, which makes
                   // the whole method return null.
                   int friendId = mArr.getInt(i);
                    if (friendId > 0)
                        builder.append(friendId + ",");
                }
                // When the array is empty or holds no positive id, the friend list is left unset
                // instead of being set to an empty string.
                if (builder.length() > 0) {
                    String friendIdList = builder.toString();
                    friendIdList = friendIdList.substring(0, friendIdList.length()-1);
                    bean.setFriendList(friendIdList);
                }
            }
            if (obj.has("name"))
                bean.setGroupName(obj.getString("name"));
            if (!obj.isNull("desc"))
                bean.setDesc(obj.getString("desc"));
       } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        try
        {
            // A failure on createdTime skips updatedTime, but the group is still returned with the
            // fields already set.
            if (!obj.isNull("createdTime"))
                bean.setCreatedTime(DateUtil.stringToDate(obj.getString("createdTime"),
                        "yyyy-MM-dd HH:mm:ss"));
            if (!obj.isNull("updatedTime"))
                bean.setUpdateTime(DateUtil.stringToDate(obj.getString("updatedTime"),
                        "yyyy-MM-dd HH:mm:ss"));
            return bean;
        } catch (PropertyErrorException e)
        {
            e.printStackTrace();
        } catch (ParseException e)
        {
            e.printStackTrace();
        } finally { return bean; }
    }

    /**
     * Converts one activity member, including counters and status codes narrowed to bytes. The
     * enrollItems, signedInInfo and introducedTo values are stored as raw strings without further
     * parsing.
     */
    public ActMemberBean ConvertJsonObjectToActMember(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        ActMemberBean bean = new ActMemberBean();
        try {
            if (!obj.isNull("entityId"))
                bean.setEntityId(obj.getLong("entityId"));
            if (!obj.isNull("userId"))
                bean.setUserId(obj.getLong("userId"));
            if (!obj.isNull("activityId"))
                bean.setActivityId(obj.getLong("activityId"));
            if(obj.has("nickName"))
                bean.setNickName(obj.getString("nickName"));
            if (!obj.isNull("desc"))
                bean.setDesc(obj.getString("desc"));
            if (!obj.isNull("status"))
                bean.setStatus((byte)obj.getInt("status"));
            if (!obj.isNull("type"))
                bean.setType((byte)obj.getInt("type"));
            if (!obj.isNull("fromSrc"))
                bean.setFromSrc((byte)obj.getInt("fromSrc"));
            if (!obj.isNull("badgeType"))
                bean.setBadgeType((byte)obj.getInt("badgeType"));
            if (!obj.isNull("invited"))
                bean.setInvited((byte)obj.getInt("invited"));
            if (!obj.isNull("count"))
                bean.setCount(obj.getInt("count"));
            if (!obj.isNull("arrivedCount"))
                bean.setArrivedCount(obj.getInt("arrivedCount"));
            if (!obj.isNull("signedInCount"))
                bean.setSignedInCount(obj.getInt("signedInCount"));
            // These four keys are guarded by has alone, so they are copied whenever present,
            // including when the value is JSON null.
            if (obj.has("introducedTo"))
                bean.setIntroducedTo(obj.getString("introducedTo"));
            if (obj.has("signedInInfo"))
                bean.setSignedInInfo(obj.getString("signedInInfo"));
            if (obj.has("pinYin"))
                bean.setPinYin(obj.getString("pinYin"));
            if (obj.has("enrollItems"))
                bean.setEnrollItems(obj.getString("enrollItems"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // The three times are parsed in this order, and a failure on one skips the ones after
            // it, while the bean is still returned.
            if (obj.has("acceptedTime") && !obj.isNull("acceptedTime"))
                bean.setAcceptedTime(DateUtil.stringToDate(obj.getString("acceptedTime"),
                        "yyyy-MM-dd HH:mm:ss"));
            if (obj.has("arrivedTime") && !obj.isNull("arrivedTime"))
                bean.setArrivedTime(DateUtil.stringToDate(obj.getString("arrivedTime"),
                        "yyyy-MM-dd HH:mm:ss"));
            if (obj.has("signedInTime") && !obj.isNull("signedInTime"))
                bean.setSignedInTime(DateUtil.stringToDate(obj.getString("signedInTime"),
                        "yyyy-MM-dd HH:mm:ss"));

        } catch (PropertyErrorException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            return bean;
        }
    }

    /**
     * Converts a focus record. It has no date fields, so a single try block decides between the
     * bean and null.
     */
    public ActUserFocusBean ConvertJsonObjectToFocusInfo(JSONObject obj) {
            if (obj == null) return null;
        ActUserFocusBean bean = new ActUserFocusBean();
        try {
            if (!obj.isNull("entityId"))
                bean.setEntityId(obj.getLong("entityId"));
            if(!obj.isNull("userId"))
                bean.setUserId(obj.getLong("userId"));
            if(!obj.isNull("type"))
                bean.setType((byte) obj.getInt("type"));
            // Guarded by has, so a present JSON null still reaches getString; focusedIdList below
            // is skipped when null.
            if(obj.has("focusingIdList"))
                bean.setFocusingIdList(obj.getString("focusingIdList"));
            if(!obj.isNull("focusedIdList"))
                bean.setFocusedIdList(obj.getString("focusedIdList"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return bean;
    }

    /**
     * Builds an activity and appends its converted members to the caller's list. members must be
     * non-null whenever the object carries a members array, and the list is added to, not cleared.
     */
    public ActActivityBean ConvertJsonObjectToActivityInfo(JSONObject obj, List<ActMemberBean> members) {
        if (obj == null) {
            return null;
        }

        ActActivityBean bean = new ActActivityBean();
        try {
            if (!obj.isNull("entityId"))
                bean.setEntityId(obj.getLong("entityId"));
            if (!obj.isNull("type"))
                bean.setType(obj.getString("type"));
            if (!obj.isNull("title"))
                bean.setTitle(obj.getString("title"));
            if (obj.has("address"))
                bean.setAddress(obj.getString("address"));

            // feePay falls back to the text "其它" both when the key is missing and when it is
            // present but empty, so the bean never holds an empty fee-pay value.
            String feePay = "其它";
            if (obj.has("feePay")) {
                feePay = obj.getString("feePay");
                if (TextUtils.isEmpty(feePay)) feePay = "其它";
            }
            bean.setFeePay(feePay);

            if (!obj.isNull("attrContentFileName"))
                bean.setAttrContentFileName(obj.getString("attrContentFileName"));
            if (!obj.isNull("scheduleInfo"))
                bean.setScheduleInfo(obj.getString("scheduleInfo"));

           if (!obj.isNull("tagsInfo"))
                bean.setTagsInfo(obj.getString("tagsInfo"));

            if (!obj.isNull("myLocationInfo"))
                bean.setMyLocationInfo(obj.getString("myLocationInfo"));
            if (!obj.isNull("latitude"))
                bean.setLatitude(obj.getDouble("latitude"));
            if (!obj.isNull("longitude"))
                bean.setLongitude(obj.getDouble("longitude"));
            if (!obj.isNull("desc"))
                bean.setDesc(obj.getString("desc"));
            if (!obj.isNull("status"))
                bean.setStatus((byte)obj.getInt("status"));
            if (!obj.isNull("maxCandidatee"))
                bean.setMaxCandidatee(obj.getInt("maxCandidatee"));
            if (!obj.isNull("numOfAccepted"))
                bean.setNumOfAccepted(obj.getInt("numOfAccepted"));

            if (!obj.isNull("category"))
                bean.setCategory((byte) obj.getInt("category"));
            // Unlike category, subCategory is set to 0 explicitly when the key is missing or null.
            if (!obj.isNull("subCategory"))
                bean.setSubCategory((byte) obj.getInt("subCategory"));
            else
                bean.setSubCategory((byte) 0);

            if (!obj.isNull("switchesTag"))
                bean.setSwitchesTag((byte)obj.getInt("switchesTag"));
            if (!obj.isNull("reminderOffsetType"))
                bean.setReminderOffsetType((byte)obj.getInt("reminderOffsetType"));
            if (!obj.isNull("recurrenceType"))
                bean.setRecurrenceType((byte)obj.getInt("recurrenceType"));
            if (!obj.isNull("needEnroll"))
                bean.setNeedEnroll(obj.getBoolean("needEnroll"));
            if (obj.has("enrollItems"))
                bean.setEnrollItems(obj.getString("enrollItems"));

            if (!obj.isNull("actIconFileName"))
                bean.setActIconFileName(obj.getString("actIconFileName"));

            if (!obj.isNull("cityName"))
                bean.setCityName(obj.getString("cityName"));

            if (!obj.isNull("districtName"))
                bean.setDistrictName(obj.getString("districtName"));

            if (obj.has("cfgRefund"))
                bean.setCfgRefund(obj.getString("cfgRefund"));

            if (obj.has("appVer"))
                bean.setAppVer(obj.getString("appVer"));

            if (!obj.isNull("tempUserIdList"))
                bean.setTempUserIdList(obj.getString("tempUserIdList"));
            if (!obj.isNull("creator"))
                bean.setCreator(obj.getLong("creator"));
            if (!obj.isNull("organizer"))
                bean.setOrganizer(obj.getLong("organizer"));
            if (!obj.isNull("footprintOrActId"))
                bean.setFootprintOrActId(obj.getLong("footprintOrActId"));

            if (!obj.isNull("creatorName"))
                bean.setCreatorName(obj.getString("creatorName"));
            if (!obj.isNull("organizerName"))
                bean.setOrganizerName(obj.getString("organizerName"));

            if (!obj.isNull("scannedNum"))
                bean.setScannedNum(obj.getInt("scannedNum"));
            if (!obj.isNull("sharedNum"))
                bean.setSharedNum(obj.getInt("sharedNum"));
            if (!obj.isNull("likesNum"))
                bean.setLikesNum(obj.getInt("likesNum"));
            if (!obj.isNull("msgsNum"))
                bean.setMsgsNum(obj.getInt("msgsNum"));

            // Members are converted before the dates below, so each member's back-reference points
            // at a bean that receives its dates afterwards.
            if (!obj.isNull("members")) {
                JSONArray mArr = obj.getJSONArray("members");
                for(int i=0; i<mArr.length(); i++) {
                    // getJSONObject throws for an element that is not an object, and the method
                    // then returns null; members added before that element stay in the caller's
                    // list.
                    ActMemberBean m = WEAJsonHelper.getInstance().ConvertJsonObjectToActMember(mArr.getJSONObject(i));
                    // The member converter returns null only for a null element or for a member
                    // field it could not read; such members are skipped.
                    if (m != null) {
                        // Each member keeps a reference to the activity it was read from.
                        m.setActActivityBean(bean);
                        members.add(m);
                    }
                }
            }
       } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        try
        {
            // Parsed in order: creation date, begin, end, and the accepting window. A parse
            // failure stops at that field, and the activity is still returned.
            if (!obj.isNull("creationDate"))
                bean.setCreationDate(DateUtil.stringToDate(obj.getString("creationDate"),
                        "yyyy-MM-dd HH:mm:ss"));
            if (!obj.isNull("beginTime"))
                bean.setBeginTime(DateUtil.stringToDate(obj.getString("beginTime"),
                        "yyyy-MM-dd HH:mm:ss"));
            if (!obj.isNull("endTime"))
                bean.setEndTime(DateUtil.stringToDate(obj.getString("endTime"),
                        "yyyy-MM-dd HH:mm:ss"));
            if (!obj.isNull("acceptingBeginTime"))
                bean.setAcceptingBeginTime(DateUtil.stringToDate(obj.getString("acceptingBeginTime"),
                        "yyyy-MM-dd HH:mm:ss"));
            if (!obj.isNull("acceptingEndTime"))
                bean.setAcceptingEndTime(DateUtil.stringToDate(obj.getString("acceptingEndTime"),
                        "yyyy-MM-dd HH:mm:ss"));
        } catch (PropertyErrorException e) {
            e.printStackTrace();
        } catch (ParseException e)
        {
            e.printStackTrace();
        } finally {
            return bean;
        }
    }

    /**
     * Copies paging counters. The keys are read exactly as spelled here, with "pagesize" all
     * lower-case and "nowPagesize" mixed, so a differently cased key is ignored.
     */
    public WEAPageInfo ConvertJsonObjectToPageInfo(JSONObject obj) {
        if (obj == null) return null;
        WEAPageInfo bean = new WEAPageInfo();
        try {
            if (!obj.isNull("currentPage"))
                bean.setCurrentPage(obj.getInt("currentPage"));
            if (!obj.isNull("totalPages"))
                bean.setTotalPages(obj.getInt("totalPages"));
            if (!obj.isNull("pagesize"))
                bean.setpageSize(obj.getInt("pagesize"));
            if (!obj.isNull("nowPagesize"))
                bean.setNowPageSize(obj.getInt("nowPagesize"));
            if(!obj.isNull("totalCount"))
                bean.settotalCount(obj.getInt("totalCount"));
            if (!obj.isNull("startIndex"))
                bean.setStartIndex(obj.getInt("startIndex"));
            if (!obj.isNull("endIndex"))
                bean.setEndIndex(obj.getInt("endIndex"));
       } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return bean;
    }

    /**
     * Converts a message between a sender and a receiver within an activity. Only sendTime needs
     * date parsing.
     */
    public ActMessageBean ConvertJsonObjectToActMsgInfo(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        ActMessageBean bean = new ActMessageBean();
        try {
            if (!obj.isNull("entityId"))
                bean.setEntityId(obj.getLong("entityId"));
            if (!obj.isNull("activityId"))
                bean.setActivityId(obj.getLong("activityId"));
            if (!obj.isNull("senderId"))
                bean.setSenderId(obj.getLong("senderId"));
            // Names are guarded by has, so they are set even when present as JSON null, while the
            // id keys are skipped when null.
            if(obj.has("senderName"))
                bean.setSenderName(obj.getString("senderName"));
            if (!obj.isNull("receiverId"))
                bean.setReceiverId(obj.getLong("receiverId"));
            if(obj.has("receiverName"))
                bean.setReceiverName(obj.getString("receiverName"));
            if (!obj.isNull("message"))
                bean.setMessage(obj.getString("message"));
            if (!obj.isNull("state"))
                bean.setState((byte) obj.getInt("state"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        try
        {
            if (!obj.isNull("sendTime"))
                bean.setSendTime(DateUtil.stringToDate(obj.getString("sendTime"),
                        "yyyy-MM-dd HH:mm:ss"));
        } catch (PropertyErrorException e) {
            e.printStackTrace();
        } catch (ParseException e)
        {
            e.printStackTrace();
        } finally {
            return bean;
        }
    }

    /**
     * Converts a likes record, whose sender ids and names arrive as single strings.
     */
    public ActLikesBean ConvertJsonObjectToActLikes(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        ActLikesBean bean = new ActLikesBean();
        try {
            if (!obj.isNull("entityId"))
                bean.setEntityId(obj.getLong("entityId"));
            if (!obj.isNull("activityId"))
                bean.setActivityId(obj.getLong("activityId"));
            if (!obj.isNull("senderIdList"))
                bean.setSenderIdList(obj.getString("senderIdList"));
            if(obj.has("senderNameList"))
                bean.setSenderNameList(obj.getString("senderNameList"));
         } catch (JSONException e) {
            // The failure here yields null without printing the stack trace, unlike the other
            // converters.
            bean = null;
         }
        return bean;
    }

    /**
     * The server's fileId and actId become the entity id and activity id; category, state and
     * srcType are narrowed to bytes.
     */
    public ActFileBean ConvertJsonObjectToActFileInfo(JSONObject obj) {
        if (obj == null) return null;
        ActFileBean bean = new ActFileBean();
        try {
            if (!obj.isNull("fileId"))
                bean.setEntityId(obj.getLong("fileId"));
            if (!obj.isNull("actId"))
                bean.setActivityId(obj.getLong("actId"));
            if (!obj.isNull("userId"))
                bean.setUserId(obj.getLong("userId"));
            if (!obj.isNull("fileName"))
                bean.setFileName(obj.getString("fileName"));
            if(!obj.isNull("filePath"))
                bean.setFilePath(obj.getString("filePath"));
            if(!obj.isNull("fileUrl"))
                bean.setFileUrl(obj.getString("fileUrl"));

            if(!obj.isNull("srcType"))
                bean.setSrcType((byte)obj.getInt("srcType"));
            if(!obj.isNull("category"))
                bean.setCategory((byte) obj.getInt("category"));
            if(!obj.isNull("state"))
                bean.setState((byte)obj.getInt("state"));
            if(!obj.isNull("nickName"))
                bean.setNickName(obj.getString("nickName"));
            if(!obj.isNull("tags"))
                bean.setTags(obj.getString("tags"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        try
        {
            if (!obj.isNull("createdTime"))
                bean.setCreatedTime(DateUtil.stringToDate(obj.getString("createdTime"),
                        "yyyy-MM-dd HH:mm:ss"));
            return bean;
        } catch (PropertyErrorException e)
        {
            e.printStackTrace();
        } catch (ParseException e)
        {
            e.printStackTrace();
        } finally
        {
            return bean;
        }
    }

    /**
     * Converts an activity type entry; no date fields, so a read failure is the only path to null.
     */
    public PubActTypeBean ConvertJsonObjectToActTypeInfo(JSONObject obj) {
        if (obj == null) return null;
        PubActTypeBean bean = new PubActTypeBean();
        try {
            if (!obj.isNull("entityId"))
                bean.setEntityId(obj.getLong("entityId"));
            if (!obj.isNull("level"))
                bean.setLevel((byte) obj.getInt("level"));
            if (!obj.isNull("name"))
                bean.setName(obj.getString("name"));
            if (!obj.isNull("desc"))
                bean.setDesc(obj.getString("desc"));
            if (!obj.isNull("imgUrl"))
                bean.setImgUrl(obj.getString("imgUrl"));
            if (!obj.isNull("parentId"))
                bean.setParentId(obj.getInt("parentId"));
            if (!obj.isNull("priority"))
                bean.setPriority((byte) obj.getInt("priority"));
            if (!obj.isNull("showInTop"))
                bean.setShowInTop((byte) obj.getInt("showInTop"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return bean;
    }

    /**
     * Fills the public fields of WEAAppVersionItem directly instead of through setters.
     */
    public WEAAppVersionItem ConvertJsonObjectToAppVersionItem(JSONObject obj) {
        if (obj == null) return null;
        WEAAppVersionItem bean = new WEAAppVersionItem();
        try {
            // entityId, osType and openAd are guarded by has only, so a key present with JSON null
            // fails numeric coercion and makes the method return null.
            if (obj.has("entityId"))
                bean.entityId = obj.getLong("entityId");
            // osType and openAd are narrowed to short.
            if (obj.has("osType"))
                bean.osType = (short) obj.getInt("osType");
            if (obj.has("versionCode"))
                bean.versionCode = obj.getString("versionCode");
            if (!obj.isNull("versionName"))
                bean.versionName = obj.getString("versionName");
            if (!obj.isNull("deliverOwner"))
                bean.deliverOwner = obj.getString("deliverOwner");
            if (!obj.isNull("desc"))
                bean.desc = obj.getString("desc");
            if (!obj.isNull("deliverTime"))
                bean.deliverTime = obj.getString("deliverTime");
            if (obj.has("updateInfo"))
                bean.updateInfo = obj.getString("updateInfo");
            if (obj.has("downloadUrl"))
                bean.downloadUrl = obj.getString("downloadUrl");
            if (obj.has("openAd"))
                bean.openAd = (short) obj.getInt("openAd");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return bean;
    }

    /**
     * Converts an advertisement file entry made of strings and ints, with no date fields.
     */
    public PubAdFileBean ConvertJsonObjectToAdFileInfo(JSONObject obj) {
        if (obj == null) return null;
        PubAdFileBean bean = new PubAdFileBean();
        try {
            if (!obj.isNull("entityId"))
                bean.setEntityId(obj.getLong("entityId"));
            if (!obj.isNull("versionNo"))
                bean.setVersionNo( obj.getInt("versionNo"));
            if (!obj.isNull("seq"))
                bean.setSeq(obj.getInt("seq"));
            if (!obj.isNull("name"))
                bean.setName(obj.getString("name"));
            if (!obj.isNull("title"))
                bean.setTitle(obj.getString("title"));
            if (!obj.isNull("imgUrl"))
                bean.setImgUrl( obj.getString("imgUrl"));
            if (!obj.isNull("linkedUrl"))
                bean.setLinkedUrl( obj.getString("linkedUrl"));
            if (!obj.isNull("desc"))
                bean.setDesc( obj.getString("desc"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return bean;
    }

    /**
     * Converts an order. Several server keys map to setters with other names: payTransactionId
     * goes to setTradeNo and totalFee to setAccount.
     */
    public ActOrderBean ConvertJsonObjectToActOrder(JSONObject obj) {
        if (obj == null) return null;
        ActOrderBean bean = new ActOrderBean();
        try {
            if (!obj.isNull("orderId"))
                bean.setOrderId(obj.getLong("orderId"));
            if (!obj.isNull("entityId"))
                bean.setEntityId(obj.getLong("entityId"));

            if (!obj.isNull("orderNo"))
                bean.setOrderNo(obj.getString("orderNo"));
            if (obj.has("subject"))
                bean.setSubject(obj.getString("subject"));
            if (!obj.isNull("payTransactionId"))
                bean.setTradeNo(obj.getString("payTransactionId"));
            if (obj.has("notes"))
                bean.setNotes(obj.getString("notes"));
            if (!obj.isNull("buyerAppId"))
                bean.setBuyerAppId(obj.getLong("buyerAppId"));
            if (!obj.isNull("sellerAppId"))
                bean.setSellerAppId(obj.getLong("sellerAppId"));

            // price and count are guarded by has alone, so a present JSON null for either fails
            // getInt and makes the whole method return null.
            if (obj.has("price"))
                bean.setPrice(obj.getInt("price"));
            if (obj.has("count"))
                bean.setCount(obj.getInt("count"));
            // Amounts are read as plain ints and stored in whatever unit the server sends; no
            // scaling is applied here.
            if (!obj.isNull("totalFee"))
                bean.setAccount(obj.getInt("totalFee"));
            if (!obj.isNull("receiptAmount"))
                bean.setReceiptAmount(obj.getInt("receiptAmount"));
            if (!obj.isNull("buyerPayAmount"))
                bean.setBuyerPayAmount(obj.getInt("buyerPayAmount"));

            if (!obj.isNull("status"))
                bean.setStatus((byte)obj.getInt("status"));
            if (!obj.isNull("payStatus"))
                bean.setPayStatus((byte)obj.getInt("payStatus"));
            if (!obj.isNull("entityType"))
                bean.setEntityType((byte)obj.getInt("entityType"));
            if (!obj.isNull("payWay"))
                bean.setPayWay((byte)obj.getInt("payWay"));

            if (obj.has("ticketCode"))
                bean.setTicketCode(obj.getString("ticketCode"));
            // subOrderNo is narrowed to a byte, so a number above 127 wraps; for example 200
            // becomes -56.
            if (obj.has("subOrderNo"))
                bean.setSubOrderNo((byte)obj.getInt("subOrderNo"));

            if (obj.has("buyerName"))
                bean.setBuyerName(obj.getString("buyerName"));
            if (obj.has("buyerPhone"))
                bean.setBuyerPhone(obj.getString("buyerPhone"));

            if (obj.has("enrollItems"))
                bean.setEnrollItems(obj.getString("enrollItems"));

            if (obj.has("cfgRefund"))
                bean.setCfgRefund(obj.getString("cfgRefund"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        try
        {
            // createdTime, updatedTime and payedTime are parsed in that order, and the first
            // failure leaves the later ones unset.
            if (!obj.isNull("createdTime"))
                bean.setCreatedTime(DateUtil.stringToDate(obj.getString("createdTime"),
                        "yyyy-MM-dd HH:mm:ss"));
            if (!obj.isNull("updatedTime"))
                bean.setUpdatedTime(DateUtil.stringToDate(obj.getString("updatedTime"),
                        "yyyy-MM-dd HH:mm:ss"));
            if (!obj.isNull("payedTime"))
                bean.setPayedTime(DateUtil.stringToDate(obj.getString("payedTime"),
                        "yyyy-MM-dd HH:mm:ss"));
        } catch (PropertyErrorException e) {
            e.printStackTrace();
        } catch (ParseException e)
        {
            e.printStackTrace();
        } finally {
            return bean;
        }
    }

    /**
     * Converts a payout account holding balances and payment-account names. Only updatedTime needs
     * date parsing.
     */
    public ActAccountBean ConvertJsonObjectToActAccount(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        ActAccountBean bean = new ActAccountBean();
        try {
            if (!obj.isNull("userId"))
                bean.setUserId(obj.getLong("userId"));
            if (!obj.isNull("status"))
                bean.setStatus((byte)obj.getInt("status"));
            if (!obj.isNull("withDraw"))
                bean.setWithDraw(obj.getInt("withDraw"));
            if (!obj.isNull("tbConfirmed"))
                bean.setTbConfirmed(obj.getInt("tbConfirmed"));
            if (!obj.isNull("withDrawed"))
                bean.setWithDrawed(obj.getInt("withDrawed"));

            if (!obj.isNull("aliAccount"))
                bean.setAliAccount(obj.getString("aliAccount"));
            if (!obj.isNull("aliAccountRealName"))
                bean.setAliAccountRealName(obj.getString("aliAccountRealName"));

            if (!obj.isNull("wxAccount"))
                bean.setWxAccount(obj.getString("wxAccount"));
            if (!obj.isNull("wxAccountRealName"))
                bean.setWxAccountRealName(obj.getString("wxAccountRealName"));

            if (!obj.isNull("temp1"))
                bean.setTemp1(obj.getString("temp1"));

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        try
        {
            // isNull is already true for a missing key, so the has check adds nothing to which
            // values get parsed.
            if (obj.has("updatedTime") && !obj.isNull("updatedTime"))
                bean.setUpdatedTime(DateUtil.stringToDate(obj.getString("updatedTime"),
                        "yyyy-MM-dd HH:mm:ss"));
        } catch (PropertyErrorException e) {
            e.printStackTrace();
        } catch (ParseException e)
        {
            e.printStackTrace();
        } finally {
            return bean;
        }
    }

    /**
     * Converts an account-book entry. Unlike the other converters, it keeps updatedTime as raw
     * text, so no date parsing step or ParseException handling is needed.
     */
    public WEAAccountBookDataModel ConvertJsonObjectToActAccountBook(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        WEAAccountBookDataModel bean = new WEAAccountBookDataModel();
        try {
            if (!obj.isNull("pid"))
                bean.setPid(obj.getLong("pid"));
            // userId is read with getInt here, while the other converters read user ids with
            // getLong.
            if (!obj.isNull("userId"))
                bean.setUserId(obj.getInt("userId"));
            if (!obj.isNull("status"))
                bean.setStatus((byte)obj.getInt("status"));
            if (!obj.isNull("type"))
                bean.setType((byte)obj.getInt("type"));
            if (!obj.isNull("hasRefund"))
                bean.setHasRefund(obj.getBoolean("hasRefund"));
            if (!obj.isNull("fee"))
                bean.setFee(obj.getInt("fee"));

            if (!obj.isNull("subject"))
                bean.setSubject(obj.getString("subject"));

            if (!obj.isNull("orderNo"))
                bean.setOrderNo(obj.getString("orderNo"));

            if (!obj.isNull("ticketCode"))
                bean.setTicketCode(obj.getString("ticketCode"));

            if (!obj.isNull("desc"))
                bean.setDesc(obj.getString("desc"));

            if (obj.has("updatedTime") && !obj.isNull("updatedTime"))
                bean.setUpdatedTime(obj.getString("updatedTime"));
            if (!obj.isNull("actId"))
                bean.setActId(obj.getLong("actId"));

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return bean;
    }

    /**
     * Converts a ticket check history entry. creatorId and beginTime are stored as strings without
     * conversion, so the method has no date parsing step.
     */
    public WEATicketCheckedHistDataModel ConvertJsonObjectToScannedTicketHist(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        WEATicketCheckedHistDataModel bean = new WEATicketCheckedHistDataModel();
        try {
            if (!obj.isNull("actId"))
                bean.setActId(obj.getLong("actId"));
            if (!obj.isNull("checkerId"))
                bean.setCheckerId(obj.getInt("checkerId"));
            if (!obj.isNull("tbCheckedIn"))
                bean.setTbCheckedIn(obj.getInt("tbCheckedIn"));
            if (!obj.isNull("checkedOut"))
                bean.setCheckedOut(obj.getInt("checkedOut"));
            if (!obj.isNull("creatorId"))
                bean.setCreatorId(obj.getString("creatorId"));
            if (!obj.isNull("subject"))
                bean.setSubject(obj.getString("subject"));
            if (!obj.isNull("beginTime"))
                bean.setBeginTime(obj.getString("beginTime"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return bean;
    }

    /**
     * 把list转为string
     */
    public String listToJsonString(List list) {
        // The raw List type makes Gson serialize each element by its runtime class. A new Gson is
        // created on every call.
        Gson gson = new Gson();
        String retVal = gson.toJson(list);
        return retVal;
    }

    /**
     * Turns a Gson JSON array of ActBaseImg into a map from file name to caption. Returns null for
     * input that StringUtils.isNull rejects, and also for an array that parses to nothing.
     */
    public Map<String, String> jsonStringToMap(String jsonList) {
        Map<String, String> retMap = null;

        if (!StringUtils.isNull(jsonList)) {
            Gson gson = new Gson();

            // The anonymous TypeToken subclass keeps the generic element type that erasure would
            // otherwise drop, so Gson builds ActBaseImg objects instead of generic maps.
            Type listType = new TypeToken<List<ActBaseImg>>() {
            }.getType();

            // Malformed JSON makes Gson throw its unchecked JsonSyntaxException, which this method
            // does not catch.
            List<ActBaseImg> qstList = gson.fromJson(jsonList, listType);
            // An empty array yields null rather than an empty map, so callers must handle null in
            // both cases.
            if (qstList == null || qstList.size() == 0)
                return retMap;

            ActBaseImg baseImg;
            String key;
            String value;

            int size = qstList.size();
            // Sized to the list length, because at most one entry per image can be added.
            retMap = new HashMap<>(size);
            for (int i = 0; i < size; i++) {
                baseImg = qstList.get(i);
                if (baseImg != null) {
                    key = baseImg.getFileName();
                    value = baseImg.getCatpion();
                    // Images lacking a file name or a caption are left out, and a repeated file
                    // name keeps the caption of its last occurrence.
                    if (!StringUtils.isNull(key) && !StringUtils.isNull(value))
                        retMap.put(key, value);
                }
            }
        }

        return retMap;
    }

    /**
     * Parses a JSON array into schedule models. Gson returns null for null input and throws
     * JsonSyntaxException for malformed text.
     */
    public List<ActScheduleDataModel> jsonStringToList(String jsonList) {
        Gson gson = new Gson();

        Type listType = new TypeToken<List<ActScheduleDataModel>>() {
        }.getType();

        List<ActScheduleDataModel> qstList = gson.fromJson(jsonList, listType);

        return qstList;
    }

    public ArrayList<WEABaseJsonItem> jsonStringToBaseItemList(String jsonList) {
        Gson gson = new Gson();

        Type listType = new TypeToken<List<WEABaseJsonItem>>() {
        }.getType();

        // Gson builds a List target as an ArrayList by default, which is why the result can be
        // held as ArrayList.
        ArrayList<WEABaseJsonItem>  qstList = gson.fromJson(jsonList, listType);
        return qstList;
    }

    /**
     * Same parsing as jsonStringToBaseItemList, but it produces enrollment item models.
     */
    public ArrayList<EnrollItemDataModel> jsonStringToEnrollItemList(String jsonList) {
        Gson gson = new Gson();

        Type listType = new TypeToken<List<EnrollItemDataModel>>() {
        }.getType();

        ArrayList<EnrollItemDataModel>  qstList = gson.fromJson(jsonList, listType);
        return qstList;
    }

    /**
     * Copies every key of the object into a HashMap, converting each value through fromJson, so
     * nested objects and arrays become maps and lists at every depth. For example
     * {"a":[1,{"b":null}]} becomes a map a → [1, {b=null}]. HashMap does not keep the key order of
     * the JSON.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    /**
     * Builds a list in array order, converting each element through fromJson, so nested structures
     * are unwrapped recursively.
     */
    public static List toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    /**
     * Replaces the JSONObject.NULL sentinel with a Java null and recurses into objects and arrays;
     * strings, numbers and booleans are returned unchanged. Together with toMap and toList this
     * recursion stops only at non-container values, so its depth follows the depth of the input.
     */
    public static Object fromJson(Object o) throws JSONException {
        if (o == JSONObject.NULL) {
            o = null;
        } else if (o instanceof JSONObject) {
            o = toMap((JSONObject) o);
        } else if (o instanceof JSONArray) {
            o = toList((JSONArray) o);
        }
        return o;
    }
}
