/*
 * Holds a user id with two id lists stored as strings, plus a type byte. The lookup methods parse
 * a list into a Set of id strings through StringUtils.listStringToSet and test membership by the
 * decimal text of a user id.
 */
package com.privatro.weact.bean;

import android.text.TextUtils;

import com.privatro.weact.utils.StringUtils;

import java.util.Set;

public class ActUserFocusBean {
    private Long entityId;
    private Long userId;
    private String focusingIdList;
    private String focusedIdList;
    private Byte type;
    public ActUserFocusBean() {
    }
    public ActUserFocusBean(Long entityId) {
        this.entityId = entityId;
    }
    public ActUserFocusBean(Long entityId, Long userId, String focusingIdList,
            String focusedIdList, Byte type) {
        this.entityId = entityId;
        this.userId = userId;
        this.focusingIdList = focusingIdList;
        this.focusedIdList = focusedIdList;
        this.type = type;
    }
    public Long getEntityId() {
        return this.entityId;
    }
    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }
    public Long getUserId() {
        return this.userId;
    }
    public void setUserId(Long userId) {
        this.userId = userId;
    }
    public String getFocusingIdList() {
        return this.focusingIdList;
    }
    public void setFocusingIdList(String focusingIdList) {
        this.focusingIdList = focusingIdList;
    }
    public String getFocusedIdList() {
        return this.focusedIdList;
    }
    public void setFocusedIdList(String focusedIdList) {
        this.focusedIdList = focusedIdList;
    }
    public Byte getType() {
        return this.type;
    }
    public void setType(Byte type) {
        this.type = type;
    }

    public Set<String> focusedIdSet() {
        // An empty or null list string yields null rather than an empty set, so callers must check
        // for null.
        return (TextUtils.isEmpty(focusedIdList)) ? null : StringUtils.listStringToSet(focusedIdList);
    }

    public Set<String> focusingIdSet() {
        return (TextUtils.isEmpty(focusingIdList)) ? null : StringUtils.listStringToSet(focusingIdList);
    }

    public boolean isFocusingUser(long userId) {
        // Formats the id as decimal text, so 42 becomes "42", to match the string entries of the
        // parsed set.
        String userIdStr = String.format("%d", userId);
        // focusingIdSet parses the list string on each call, twice here; a null set means no
        // entries and gives false.
        return (focusingIdSet() != null) ? focusingIdSet().contains(userIdStr) : false;
    }

    public boolean isFocusedByUser(long userId) {
        String userIdStr = String.format("%d", userId);
        // Same lookup, against focusedIdList.
        return (focusedIdSet() != null) ? focusedIdSet().contains(userIdStr) : false;
    }
}
