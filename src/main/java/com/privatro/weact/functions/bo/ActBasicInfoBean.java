/*
 * Carries one activity's basic details, including its member list, between Android components by
 * flattening them into a Parcel and rebuilding them from it, and can build that form from an
 * ActActivityBean. Data enters through one of two constructors: the Parcel one, reached through
 * CREATOR when the framework unparcels, or the ActActivityBean one, which copies field by field
 * and turns each ActMemberBean into an ActMemberParcelBO. writeToParcel emits the fields in one
 * fixed sequence, and the Parcel constructor reads them back in that same sequence, so the two
 * must always change together. All fields are plain mutable state behind getters and setters, with
 * no validation.
 */
package com.privatro.weact.functions.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.utils.WEAParcelUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements Parcelable, so Android needs the public static CREATOR field declared at the end to
 * rebuild instances from a Parcel.
 */
public class ActBasicInfoBean implements Parcelable{

	private Long entityId;

	private String title;

	private String type;

	private Byte category;

	private Byte status;

	private String desc;

	/**
	 * Unlike the other id fields this is a primitive long, so it reads 0 rather than null when
	 * nothing has set it, for example after the ActActivityBean constructor receives null.
	 */
	private long creator;

	private String creatorName;

	private Long organizer;

	private String organizerName;

	private String address;

	private String cityName;

	private String districtName;

	private Date beginTime;

	private Date endTime;

	private Date acceptingEndTime;

	private String feePay;

	private String attrContentFileName;

	private String scheduleInfo;

	private Integer maxCandidatee;

	private Integer numOfAccepted;

	private String actIconFileName;

	private Byte switchesTag;

	private Boolean needEnroll;

	private Byte reminderOffsetType;

	private Byte recurrenceType;

	private Date creationDate;

	// 保存未注册用户列表，多个用逗号分隔
	private String tempUserIdList;

	private String myLocationInfo;

	private Double latitude;

	private Double longitude;

	private Long footprintOrActId;

	private Integer likesNum;

	private Integer msgsNum;

	/**
	 * Holds the parcelable form of the activity's members. The ActActivityBean constructor leaves
	 * it null rather than empty when the source has no members, and it is the last value written
	 * to the Parcel.
	 */
	private List<ActMemberParcelBO> members;

	/**
	 * Rebuilds an instance from a Parcel produced by writeToParcel. Each read consumes the next
	 * value, so this sequence must match writeToParcel step for step. For example, swapping the
	 * reads of title and type would give each field the other's text, and adding one extra read
	 * would shift every later field.
	 */
	public ActBasicInfoBean(Parcel in) {
		setEntityId(WEAParcelUtils.readLongFromParcel(in));
		setTitle(WEAParcelUtils.readFromParcel(in));
		setType(WEAParcelUtils.readFromParcel(in));
		setCategory(WEAParcelUtils.readByteFromParcel(in));
		setStatus(WEAParcelUtils.readByteFromParcel(in));
		setDesc(WEAParcelUtils.readFromParcel(in));
		setCreator(WEAParcelUtils.readLongFromParcel(in));
		setCreatorName(WEAParcelUtils.readFromParcel(in));
		setOrganizer(WEAParcelUtils.readLongFromParcel(in));
		setOrganizerName(WEAParcelUtils.readFromParcel(in));
		setAddress(WEAParcelUtils.readFromParcel(in));
		setCityName(WEAParcelUtils.readFromParcel(in));
		setDistrictName(WEAParcelUtils.readFromParcel(in));
		setBeginTime(WEAParcelUtils.readDateFromParcel(in));
		setEndTime(WEAParcelUtils.readDateFromParcel(in));
		setAcceptingEndTime(WEAParcelUtils.readDateFromParcel(in));
		setFeePay(WEAParcelUtils.readFromParcel(in));
		setAttrContentFileName(WEAParcelUtils.readFromParcel(in));
		setScheduleInfo(WEAParcelUtils.readFromParcel(in));
		setMaxCandidatee(WEAParcelUtils.readIntFromParcel(in));
		setNumOfAccepted(WEAParcelUtils.readIntFromParcel(in));
		setActIconFileName(WEAParcelUtils.readFromParcel(in));
		setSwitchesTag(WEAParcelUtils.readByteFromParcel(in));
		setNeedEnroll(WEAParcelUtils.readBooleanFromParcel(in));
		setReminderOffsetType(WEAParcelUtils.readByteFromParcel(in));
		setRecurrenceType(WEAParcelUtils.readByteFromParcel(in));
		setCreationDate(WEAParcelUtils.readDateFromParcel(in));
		setTempUserIdList(WEAParcelUtils.readFromParcel(in));
		setMyLocationInfo(WEAParcelUtils.readFromParcel(in));
		setLatitude(WEAParcelUtils.readDoubleFromParcel(in));
		setLongitude(WEAParcelUtils.readDoubleFromParcel(in));
		setFootprintOrActId(WEAParcelUtils.readLongFromParcel(in));
		setLikesNum(WEAParcelUtils.readIntFromParcel(in));
		setMsgsNum(WEAParcelUtils.readIntFromParcel(in));
		// Members come last and are read as a list of ActMemberParcelBO, matching the
		// writeListToParcel call at the end of writeToParcel.
		setMembers(WEAParcelUtils.readListFromParcel(in, ActMemberParcelBO.class));
	}

	/**
	 * Writes every field in the same order that the Parcel constructor reads them; the flags
	 * argument is not used. Java picks each WEAParcelUtils.writeToParcel overload from the
	 * getter's declared type, so changing a field's type changes which overload writes it, and the
	 * matching read call in the Parcel constructor must change with it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		WEAParcelUtils.writeToParcel(dest, getEntityId());
		WEAParcelUtils.writeToParcel(dest, getTitle());
		WEAParcelUtils.writeToParcel(dest, getType());
		WEAParcelUtils.writeToParcel(dest, getCategory());
		WEAParcelUtils.writeToParcel(dest, getStatus());
		WEAParcelUtils.writeToParcel(dest, getDesc());
		// getCreator returns a primitive long, unlike the boxed Long of getEntityId and
		// getOrganizer, so this call can resolve to a different overload than theirs.
		WEAParcelUtils.writeToParcel(dest, getCreator());
		WEAParcelUtils.writeToParcel(dest, getCreatorName());
		WEAParcelUtils.writeToParcel(dest, getOrganizer());
		WEAParcelUtils.writeToParcel(dest, getOrganizerName());
		WEAParcelUtils.writeToParcel(dest, getAddress());
		WEAParcelUtils.writeToParcel(dest, getCityName());
		WEAParcelUtils.writeToParcel(dest, getDistrictName());
		WEAParcelUtils.writeToParcel(dest, getBeginTime());
		WEAParcelUtils.writeToParcel(dest, getEndTime());
		WEAParcelUtils.writeToParcel(dest, getAcceptingEndTime());
		WEAParcelUtils.writeToParcel(dest, getFeePay());
		WEAParcelUtils.writeToParcel(dest, getAttrContentFileName());
		WEAParcelUtils.writeToParcel(dest, getScheduleInfo());
		WEAParcelUtils.writeToParcel(dest, getMaxCandidatee());
		WEAParcelUtils.writeToParcel(dest, getNumOfAccepted());
		WEAParcelUtils.writeToParcel(dest, getActIconFileName());
		WEAParcelUtils.writeToParcel(dest, getSwitchesTag());
		WEAParcelUtils.writeToParcel(dest, getNeedEnroll());
		WEAParcelUtils.writeToParcel(dest, getReminderOffsetType());
		WEAParcelUtils.writeToParcel(dest, getRecurrenceType());
		WEAParcelUtils.writeToParcel(dest, getCreationDate());
		WEAParcelUtils.writeToParcel(dest, getTempUserIdList());
		WEAParcelUtils.writeToParcel(dest, getMyLocationInfo());
		WEAParcelUtils.writeToParcel(dest, getLatitude());
		WEAParcelUtils.writeToParcel(dest, getLongitude());
		WEAParcelUtils.writeToParcel(dest, getFootprintOrActId());
		WEAParcelUtils.writeToParcel(dest, getLikesNum());
		WEAParcelUtils.writeToParcel(dest, getMsgsNum());
		// Members are written last through the list helper, and each element is an
		// ActMemberParcelBO that writes its own fields.
		WEAParcelUtils.writeListToParcel(dest, getMembers());
	}

	/**
	 * Copies every field from an ActActivityBean one to one and converts its members. If actBean
	 * is null, nothing is copied, so the object keeps Java defaults: null for every object field
	 * and 0 for creator.
	 */
	public ActBasicInfoBean(ActActivityBean actBean) {
		if(actBean != null){
			setEntityId(actBean.getEntityId());
			setTitle(actBean.getTitle());
			setType(actBean.getType());
			setCategory(actBean.getCategory());
			setStatus(actBean.getStatus());
			setDesc(actBean.getDesc());
			setCreator(actBean.getCreator());
			setCreatorName(actBean.getCreatorName());
			setOrganizer(actBean.getOrganizer());
			setOrganizerName(actBean.getOrganizerName());
			setAddress(actBean.getAddress());
			setCityName(actBean.getCityName());
			setDistrictName(actBean.getDistrictName());
			setBeginTime(actBean.getBeginTime());
			setEndTime(actBean.getEndTime());
			setAcceptingEndTime(actBean.getAcceptingEndTime());
			setFeePay(actBean.getFeePay());
			setAttrContentFileName(actBean.getAttrContentFileName());
			setScheduleInfo(actBean.getScheduleInfo());
			setMaxCandidatee(actBean.getMaxCandidatee());
			setNumOfAccepted(actBean.getNumOfAccepted());
			setActIconFileName(actBean.getActIconFileName());
			setSwitchesTag(actBean.getSwitchesTag());
			setNeedEnroll(actBean.getNeedEnroll());
			setReminderOffsetType(actBean.getReminderOffsetType());
			setRecurrenceType(actBean.getRecurrenceType());
			setCreationDate(actBean.getCreationDate());
			setTempUserIdList(actBean.getTempUserIdList());
			setMyLocationInfo(actBean.getMyLocationInfo());
			setLatitude(actBean.getLatitude());
			setLongitude(actBean.getLongitude());
			setFootprintOrActId(actBean.getFootprintOrActId());
			setLikesNum(actBean.getLikesNum());
			setMsgsNum(actBean.getMsgsNum());
			// The member list is converted only when it has at least one entry, so for a null or
			// empty source the members field stays null. For a source with three members, three
			// ActMemberParcelBO objects are built in the same order, each copying one
			// ActMemberBean.
			List<ActMemberBean> members = actBean.getMembers();
			if(members != null && !members.isEmpty()){
				// Starts with capacity 0 and grows as each converted member is added.
				List<ActMemberParcelBO> memberBOs = new ArrayList<ActMemberParcelBO>(0);
				ActMemberParcelBO temp = null;
				for (ActMemberBean member : members) {
					// A null element in the source list still yields an ActMemberParcelBO, because
					// that constructor leaves all its fields at their defaults for a null bean.
					temp = new ActMemberParcelBO(member);
					if(temp != null){
						memberBOs.add(temp);
					}
				}
				if(!memberBOs.isEmpty()){
					setMembers(memberBOs);
				}
			}
		}
	}

	/**
	 * Returns 0 because no field holds a file descriptor, so no special content flags are
	 * reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public Date getAcceptingEndTime() {
		return acceptingEndTime;
	}

	public void setAcceptingEndTime(Date acceptingEndTime) {
		this.acceptingEndTime = acceptingEndTime;
	}

	public String getActIconFileName() {
		return actIconFileName;
	}

	public void setActIconFileName(String actIconFileName) {
		this.actIconFileName = actIconFileName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAttrContentFileName() {
		return attrContentFileName;
	}

	public void setAttrContentFileName(String attrContentFileName) {
		this.attrContentFileName = attrContentFileName;
	}

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public Byte getCategory() {
		return category;
	}

	public void setCategory(Byte category) {
		this.category = category;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * Static accessor that returns the same shared CREATOR instance declared below.
	 */
	public static Creator<ActBasicInfoBean> getCREATOR() {
		return CREATOR;
	}

	public long getCreator() {
		return creator;
	}

	public void setCreator(long creator) {
		this.creator = creator;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * Returns the boxed id, which is null when the instance was built from a null ActActivityBean.
	 */
	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public String getFeePay() {
		return feePay;
	}

	public void setFeePay(String feePay) {
		this.feePay = feePay;
	}

	public Long getFootprintOrActId() {
		return footprintOrActId;
	}

	public void setFootprintOrActId(Long footprintOrActId) {
		this.footprintOrActId = footprintOrActId;
	}

	public Integer getMaxCandidatee() {
		return maxCandidatee;
	}

	public void setMaxCandidatee(Integer maxCandidatee) {
		this.maxCandidatee = maxCandidatee;
	}

	public Integer getNumOfAccepted() {
		return numOfAccepted;
	}

	public void setNumOfAccepted(Integer numOfAccepted) {
		this.numOfAccepted = numOfAccepted;
	}

	/**
	 * @return the myLocationInfo
	 */
	public String getMyLocationInfo() {
		return myLocationInfo;
	}

	/**
	 * @param myLocationInfo
	 *            the myLocationInfo to set
	 */
	public void setMyLocationInfo(String myLocationInfo) {
		this.myLocationInfo = myLocationInfo;
	}

	/**
	 * Returns a boxed Boolean that may be null, so a caller testing it directly in a condition
	 * must check for null first to avoid an unboxing NullPointerException.
	 */
	public Boolean getNeedEnroll() {
		return needEnroll;
	}

	public void setNeedEnroll(Boolean needEnroll) {
		this.needEnroll = needEnroll;
	}

	public Long getOrganizer() {
		return organizer;
	}

	public void setOrganizer(Long organizer) {
		this.organizer = organizer;
	}

	public String getOrganizerName() {
		return organizerName;
	}

	public void setOrganizerName(String organizerName) {
		this.organizerName = organizerName;
	}

	public Byte getRecurrenceType() {
		return recurrenceType;
	}

	public void setRecurrenceType(Byte recurrenceType) {
		this.recurrenceType = recurrenceType;
	}

	public Byte getReminderOffsetType() {
		return reminderOffsetType;
	}

	public void setReminderOffsetType(Byte reminderOffsetType) {
		this.reminderOffsetType = reminderOffsetType;
	}

	public String getScheduleInfo() {
		return scheduleInfo;
	}

	public void setScheduleInfo(String scheduleInfo) {
		this.scheduleInfo = scheduleInfo;
	}

	public Byte getStatus() {
		return status;
	}

	public void setStatus(Byte status) {
		this.status = status;
	}

	public Byte getSwitchesTag() {
		return switchesTag;
	}

	public void setSwitchesTag(Byte switchesTag) {
		this.switchesTag = switchesTag;
	}

	public String getTempUserIdList() {
		return tempUserIdList;
	}

	public void setTempUserIdList(String tempUserIdList) {
		this.tempUserIdList = tempUserIdList;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the latitude
	 */
	public Double getLatitude() {
		return latitude;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return the longitude
	 */
	public Double getLongitude() {
		return longitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the likesNum
	 */
	public Integer getLikesNum() {
		return likesNum;
	}

	/**
	 * @param likesNum
	 *            the likesNum to set
	 */
	public void setLikesNum(Integer likesNum) {
		this.likesNum = likesNum;
	}

	/**
	 * @return the msgsNum
	 */
	public Integer getMsgsNum() {
		return msgsNum;
	}

	/**
	 * @param msgsNum
	 *            the msgsNum to set
	 */
	public void setMsgsNum(Integer msgsNum) {
		this.msgsNum = msgsNum;
	}

	/**
	 * Returns the stored list itself, so any change a caller makes to it shows up in this object
	 * and in what writeToParcel later writes.
	 */
	public List<ActMemberParcelBO> getMembers() {
		return members;
	}

	/**
	 * Stores the given list reference as is, with no copy and no null check.
	 */
	public void setMembers(List<ActMemberParcelBO> members) {
		this.members = members;
	}

	/**
	 * Android reads this public static field to unparcel the type. createFromParcel delegates to
	 * the Parcel constructor, and newArray returns an array of the requested size with every slot
	 * null.
	 */
	public static final Creator<ActBasicInfoBean> CREATOR = new Creator<ActBasicInfoBean>() {

		@Override
		public ActBasicInfoBean createFromParcel(Parcel source) {
			return new ActBasicInfoBean(source);
		}

		@Override
		public ActBasicInfoBean[] newArray(int size) {
			return new ActBasicInfoBean[size];
		}
	};

}
