/*
 * Holds one push notification record: its id, push code, message text and optional title, an
 * operation-parameter string, a description, send and receive times, type, status and category
 * bytes, and a UI-update flag. Every field is boxed, so any of them can be null. The constructors
 * set no field, only the id, or every field. getParamsMap parses operParam into key/value pairs
 * each time it is called, without caching the result or changing the field.
 */
package com.privatro.weact.bean;

import android.text.TextUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NotifyMsgBean {
    private Long entityId;

    private Integer pushCode;
    private String notificationId;
    private String pushMsg;
    private String pushMsgTitle;        //可以为null
    private String operParam;           //可以为null
    private String desc;                //可以为null

    private Date sendTime;
    private Date recTime; //接收时间

    private Byte type;
    private Byte status;
    private Byte category;

    private Boolean updateUI;

    public NotifyMsgBean() {
    }

    public NotifyMsgBean(Long entityId) {
        this.entityId = entityId;
    }

    /**
     * Several arguments share a type (String, Date, Byte), so the compiler does not catch
     * arguments passed in the wrong order.
     */
    public NotifyMsgBean(Long entityId, Integer pushCode, String notificationId, String pushMsg,
                         String pushMsgTitle, String operParam, String desc, Date sendTime, Date recTime,
                         Byte type, Byte status, Byte category, Boolean updateUI) {
        this.entityId = entityId;
        this.pushCode = pushCode;
        this.notificationId = notificationId;
        this.pushMsg = pushMsg;
        this.pushMsgTitle = pushMsgTitle;
        this.operParam = operParam;
        this.desc = desc;
        this.sendTime = sendTime;
        this.recTime = recTime;
        this.type = type;
        this.status = status;
        this.category = category;
        this.updateUI = updateUI;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Integer getPushCode() {
        return pushCode;
    }

    public void setPushCode(Integer pushCode) {
        this.pushCode = pushCode;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }


    public String getPushMsg() {
        return pushMsg;
    }

    public void setPushMsg(String pushMsg) {
        this.pushMsg = pushMsg;
    }

    public String getPushMsgTitle() {
        return pushMsgTitle;
    }

    public void setPushMsgTitle(String pushMsgTitle) {
        this.pushMsgTitle = pushMsgTitle;
    }

    public String getOperParam() {
        return operParam;
    }

    public void setOperParam(String operParam) {
        this.operParam = operParam;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public Date getRecTime() {
        return recTime;
    }

    public void setRecTime(Date recTime) {
        this.recTime = recTime;
    }

    public Byte getType() {
        return type;
    }

    public void setType(Byte type) {
        this.type = type;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public Byte getCategory() {
        return category;
    }

    public void setCategory(Byte category) {
        this.category = category;
    }

    public Boolean getUpdateUI() {
        return updateUI;
    }

    public void setUpdateUI(Boolean updateUI) {
        this.updateUI = updateUI;
    }

    /**
     * Parses operParam as comma-separated "key:value" pairs. For example, "a:1,b:,c,d:2:3,a:9"
     * gives {a=9, d=2}. "b:" splits to one piece because String.split drops trailing empty
     * strings. "c" has no colon. "d:2:3" keeps only its second piece, and the later "a" overwrites
     * the earlier one. The method returns null, not an empty map, when operParam is null or empty.
     */
    public Map<String,String> getParamsMap(){
        Map<String,String> retMap=null;
        if (!TextUtils.isEmpty(operParam)){
            String[] arr=operParam.split(",");
            // split never returns null, but the length check matters. For operParam "," the split
            // yields an empty array, so the method returns null.
            if (arr!=null&&arr.length!=0){
                retMap=new HashMap<>();
                for (int i=0;i<arr.length;i++){
                    String keyVal=arr[i];
                    // Blank pieces and pieces without a colon are skipped without stopping the
                    // loop.
                    if (TextUtils.isEmpty(keyVal)||!keyVal.contains(":"))
                        continue;
                    String[] arr2=keyVal.split(":");
                    if (arr2.length>1){
                        String key=arr2[0];
                        String val=arr2[1];
                        // An empty middle piece, as in "a::b", leaves the key out of the map
                        // instead of storing an empty value.
                        if (!TextUtils.isEmpty(val)){
                            retMap.put(key,val);
                        }
                    }
                }
            }
        }
        return retMap;
    }
}
