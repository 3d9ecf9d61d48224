/*
 * Holds the likes for one activity as two comma-separated strings, one of sender ids and one of
 * sender names, and splits them when asked. getSenders and getSenderNames return null rather than
 * an empty list when StringUtils.isNull flags the string. The lists they return come from
 * Arrays.asList and are fixed-size.
 */
package com.privatro.weact.bean;

import com.privatro.weact.utils.StringUtils;

import java.util.Arrays;
import java.util.List;

public class ActLikesBean {

    private Long entityId;
    private long activityId;
    private String senderIdList;
    private String senderNameList;

    public ActLikesBean() {
    }

    public ActLikesBean(Long entityId) {
        this.entityId = entityId;
    }

    public ActLikesBean(Long entityId, long activityId, String senderIdList, String senderNameList) {
        this.entityId = entityId;
        this.activityId = activityId;
        this.senderIdList = senderIdList;
        this.senderNameList = senderNameList;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public String getSenderIdList() {
        return senderIdList;
    }

    public void setSenderIdList(String senderIdList) {
        this.senderIdList = senderIdList;
    }

    public String getSenderNameList() {
        return senderNameList;
    }

    public void setSenderNameList(String senderNameList) {
        this.senderNameList = senderNameList;
    }

    public List<String> getSenders() {
        List<String> list = null;
        // The result is null, not empty, when there is no id string. checkIsUserInSenders relies
        // on StringUtils.isNullOrEmpty to handle that.
        if (StringUtils.isNull(senderIdList)) {
            return list;
        }

        list = Arrays.asList(senderIdList.split(","));

        return list;
    }

    public List<String> getSenderNames() {
        List<String> list = null;
        if (StringUtils.isNull(senderNameList)) {
            return list;
        }

        list = Arrays.asList(senderNameList.split(","));

        return list;
    }

    /**
     * Ids are matched as decimal text. With senderIdList "12,34", userId 34 becomes "34" and is
     * found. With "12, 34" the token is " 34" and is not found. A userId of 0 or less returns
     * false at once.
     */
    public boolean checkIsUserInSenders(long userId) {
        boolean bFound = false;

        if (userId <= 0) {
            return bFound;
        }

        List<String> senders = getSenders();
        if (StringUtils.isNullOrEmpty(senders)) {
            return bFound;
        }

        String val = "" + userId;
        bFound = senders.contains(val);

        return bFound;
    }

}
