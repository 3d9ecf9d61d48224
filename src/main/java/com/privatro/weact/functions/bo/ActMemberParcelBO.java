/*
 * Carries one member's record within an activity (ids, role and status bytes, badge bits, times,
 * sign-in data and display names) and moves it across Android Parcels or converts it to and from
 * ActMemberBean. Instances are built either from a Parcel, through CREATOR and the Parcel
 * constructor, or by copying an ActMemberBean, and their data leaves through writeToParcel or
 * toMemberBean. The Parcel constructor reads values in exactly the order writeToParcel writes
 * them, so the two must change together. ActBasicInfoBean keeps a list of these and parcels it as
 * its last value.
 */
package com.privatro.weact.functions.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.utils.WEAParcelUtils;

import java.util.Date;

/**
 * Like ActBasicInfoBean, this class is Parcelable, so Android needs the public static CREATOR at
 * the end of the class to rebuild it.
 */
public class ActMemberParcelBO implements Parcelable{

	/**
	 * A boxed Long like userId, so it is null whenever the source bean was null or held no id.
	 */
	private Long entityId;

	//用户本地号码
    private Long userId;
    
    //type:1-attendee; 2-participant; 3-observer; 4-my actual origination; 5-my actual footprint
	private Byte type;
	
	//fromSrc: 发起邀约地点:0: from uploading my current location;1: from autolocating; 2: from manual-set
	private Byte fromSrc;
	
	//status 0-DEFAULT-0 未接受 1- 接受 2- 拒绝 or 缺席  3-已签到(该status只适用于活动现场)
    private Byte status;
    
    //Represent the badges this member received.用于标识：按时到达等徽章。逐位进行权限控制。各位按bit处理，分别取2的n次幂。
    //e.g.: 1:按时到达; 2:勤学好问; 4:最佳射手； 8:冷若冰山; 16:MVP, 可逐次叠加。
    private Byte badgeType;
    
    //invited 0-host initiate, 1-invited , 2-introduced
    private Byte invited;
    
    private Integer count;  //邀约次数
    
    private String desc;

    //Used to notify this attendee that you introduced this activity to others.
    private String introducedTo;

	/**
	 * acceptedTime and arrivedTime are mutable Date objects that are stored and returned by
	 * reference rather than copied.
	 */
	private Date acceptedTime;
	
	private Date arrivedTime;

	//签到时间
	private Date signedInTime;

	//签到记录，如(昵称|签到地址|签到时间; 昵称|签到地址|签到时间)
	private String signedInInfo;
	//已到达认证数
	private Integer arrivedCount;
 	//已签到数
    private Integer signedInCount;
	 
	private String nickName;
	
	private String pinYin;

	/**
	 * A primitive long, so it is 0 rather than null when the ActMemberBean constructor receives
	 * null; the other id fields here are boxed Longs.
	 */
	private long activityId;

	/**
	 * Reads fields in exactly the order writeToParcel writes them, from entityId through
	 * activityId. Adding a field means inserting its read and its write at the same position in
	 * both methods, or every later value lands in the wrong field.
	 */
	public ActMemberParcelBO(Parcel in) {
		setEntityId(WEAParcelUtils.readLongFromParcel(in));
		setUserId(WEAParcelUtils.readLongFromParcel(in));
		setType(WEAParcelUtils.readByteFromParcel(in));
		setFromSrc(WEAParcelUtils.readByteFromParcel(in));
		setStatus(WEAParcelUtils.readByteFromParcel(in));
		setBadgeType(WEAParcelUtils.readByteFromParcel(in));
		setInvited(WEAParcelUtils.readByteFromParcel(in));
		setCount(WEAParcelUtils.readIntFromParcel(in));
		setDesc(WEAParcelUtils.readFromParcel(in));
		setIntroducedTo(WEAParcelUtils.readFromParcel(in));
		setAcceptedTime(WEAParcelUtils.readDateFromParcel(in));
		setArrivedTime(WEAParcelUtils.readDateFromParcel(in));
		setSignedInTime(WEAParcelUtils.readDateFromParcel(in));
		setSignedInInfo(WEAParcelUtils.readFromParcel(in));
		setArrivedCount(WEAParcelUtils.readIntFromParcel(in));
		setSignedInCount(WEAParcelUtils.readIntFromParcel(in));
		setNickName(WEAParcelUtils.readFromParcel(in));
		setPinYin(WEAParcelUtils.readFromParcel(in));
		// activityId is read last, matching its last place in writeToParcel.
		setActivityId(WEAParcelUtils.readLongFromParcel(in));
	}

	/**
	 * Returns 0 since no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes all nineteen fields in their declaration order; flags is ignored. The overload for
	 * each call is chosen by the getter's declared type, so the primitive long from getActivityId
	 * can take a different path than the boxed Long ids.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		WEAParcelUtils.writeToParcel(dest, getEntityId());
		WEAParcelUtils.writeToParcel(dest, getUserId());
		WEAParcelUtils.writeToParcel(dest, getType());
		WEAParcelUtils.writeToParcel(dest, getFromSrc());
		WEAParcelUtils.writeToParcel(dest, getStatus());
		WEAParcelUtils.writeToParcel(dest, getBadgeType());
		WEAParcelUtils.writeToParcel(dest, getInvited());
		WEAParcelUtils.writeToParcel(dest, getCount());
		WEAParcelUtils.writeToParcel(dest, getDesc());
		WEAParcelUtils.writeToParcel(dest, getIntroducedTo());
		WEAParcelUtils.writeToParcel(dest, getAcceptedTime());
		WEAParcelUtils.writeToParcel(dest, getArrivedTime());
		WEAParcelUtils.writeToParcel(dest, getSignedInTime());
		WEAParcelUtils.writeToParcel(dest, getSignedInInfo());
		WEAParcelUtils.writeToParcel(dest, getArrivedCount());
		WEAParcelUtils.writeToParcel(dest, getSignedInCount());
		WEAParcelUtils.writeToParcel(dest, getNickName());
		WEAParcelUtils.writeToParcel(dest, getPinYin());
		WEAParcelUtils.writeToParcel(dest, getActivityId());
	}
	
	/**
	 * Copies each field of an ActMemberBean one to one. A null bean leaves all object fields null
	 * and activityId at 0, which is what ActBasicInfoBean gets for a null element in its member
	 * list.
	 */
	public ActMemberParcelBO(ActMemberBean actMemberBean) {
		if(actMemberBean != null){
			setEntityId(actMemberBean.getEntityId());
			setUserId(actMemberBean.getUserId());
			setType(actMemberBean.getType());
			setFromSrc(actMemberBean.getFromSrc());
			setStatus(actMemberBean.getStatus());
			setBadgeType(actMemberBean.getBadgeType());
			setInvited(actMemberBean.getInvited());
			setCount(actMemberBean.getCount());
			setDesc(actMemberBean.getDesc());
			setIntroducedTo(actMemberBean.getIntroducedTo());
			setAcceptedTime(actMemberBean.getAcceptedTime());
			setArrivedTime(actMemberBean.getArrivedTime());
			setSignedInTime(actMemberBean.getSignedInTime());
			setSignedInInfo(actMemberBean.getSignedInInfo());
			setArrivedCount(actMemberBean.getArrivedCount());
			setSignedInCount(actMemberBean.getSignedInCount());
			setNickName(actMemberBean.getNickName());
			setPinYin(actMemberBean.getPinYin());
			setActivityId(actMemberBean.getActivityId());
		}
	}

	/**
	 * Always returns a new ActMemberBean that holds each field of this object, reversing the
	 * ActMemberBean constructor. Dates and strings are passed by reference, so both objects share
	 * the same Date instances.
	 */
	public ActMemberBean toMemberBean() {
		ActMemberBean actMemberBean = null;
		if(this == null){
		}else {
			actMemberBean = new ActMemberBean();
			actMemberBean.setEntityId(getEntityId());
			actMemberBean.setUserId(getUserId());
			actMemberBean.setType(getType());
			actMemberBean.setFromSrc(getFromSrc());
			actMemberBean.setStatus(getStatus());
			actMemberBean.setBadgeType(getBadgeType());
			actMemberBean.setInvited(getInvited());
			actMemberBean.setCount(getCount());
			actMemberBean.setDesc(getDesc());
			actMemberBean.setIntroducedTo(getIntroducedTo());
			actMemberBean.setAcceptedTime(getAcceptedTime());
			actMemberBean.setArrivedTime(getArrivedTime());
			actMemberBean.setSignedInTime(getSignedInTime());
			actMemberBean.setSignedInInfo(getSignedInInfo());
			actMemberBean.setArrivedCount(getArrivedCount());
			actMemberBean.setSignedInCount(getSignedInCount());
			actMemberBean.setNickName(getNickName());
			actMemberBean.setPinYin(getPinYin());
			actMemberBean.setActivityId(getActivityId());
		}
		return actMemberBean;
	}

	/**
	 * Returns the stored Date object, so a caller that mutates it also changes this member's
	 * value.
	 */
	public Date getAcceptedTime() {
		return acceptedTime;
	}

	public void setAcceptedTime(Date acceptedTime) {
		this.acceptedTime = acceptedTime;
	}

	/**
	 * @return the activityId
	 */
	public long getActivityId() {
		return activityId;
	}

	/**
	 * @param activityId the activityId to set
	 */
	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	/**
	 * A boxed Integer that may be null, so callers doing arithmetic on it must check for null
	 * before unboxing.
	 */
	public Integer getArrivedCount() {
		return arrivedCount;
	}

	public void setArrivedCount(Integer arrivedCount) {
		this.arrivedCount = arrivedCount;
	}

	public Date getArrivedTime() {
		return arrivedTime;
	}

	public void setArrivedTime(Date arrivedTime) {
		this.arrivedTime = arrivedTime;
	}

	public Byte getBadgeType() {
		return badgeType;
	}

	public void setBadgeType(Byte badgeType) {
		this.badgeType = badgeType;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public String getIntroducedTo() {
		return introducedTo;
	}

	public void setIntroducedTo(String introducedTo) {
		this.introducedTo = introducedTo;
	}

	public Byte getInvited() {
		return invited;
	}

	public void setInvited(Byte invited) {
		this.invited = invited;
	}

	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @param nickName the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * @return the pinYin
	 */
	public String getPinYin() {
		return pinYin;
	}

	/**
	 * @param pinYin the pinYin to set
	 */
	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	/**
	 * @return the signedInCount
	 */
	public Integer getSignedInCount() {
		return signedInCount;
	}

	/**
	 * @param signedInCount the signedInCount to set
	 */
	public void setSignedInCount(Integer signedInCount) {
		this.signedInCount = signedInCount;
	}

	/**
	 * @return the signedInInfo
	 */
	public String getSignedInInfo() {
		return signedInInfo;
	}

	/**
	 * @param signedInInfo the signedInInfo to set
	 */
	public void setSignedInInfo(String signedInInfo) {
		this.signedInInfo = signedInInfo;
	}

	/**
	 * @return the signedInTime
	 */
	public Date getSignedInTime() {
		return signedInTime;
	}

	/**
	 * @param signedInTime the signedInTime to set
	 */
	public void setSignedInTime(Date signedInTime) {
		this.signedInTime = signedInTime;
	}

	public Byte getStatus() {
		return status;
	}

	public void setStatus(Byte status) {
		this.status = status;
	}

	public Byte getType() {
		return type;
	}

	public void setType(Byte type) {
		this.type = type;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Byte getFromSrc() {
		return fromSrc;
	}

	public void setFromSrc(Byte fromSrc) {
		this.fromSrc = fromSrc;
	}
	
	/**
	 * Android reads this public static field to unparcel the type. createFromParcel delegates to
	 * the Parcel constructor, and newArray returns an array of the given size with every slot
	 * null.
	 */
	public static final Creator<ActMemberParcelBO> CREATOR = new Creator<ActMemberParcelBO>() {

		@Override
		public ActMemberParcelBO createFromParcel(Parcel source) {
			return new ActMemberParcelBO(source);
		}

		@Override
		public ActMemberParcelBO[] newArray(int size) {
			return new ActMemberParcelBO[size];
		}
	};

}
