/*
 * Holds the fields shared by activity list items: ids, counts, category, draft and liked flags,
 * nickname and a likes/messages tag byte. Apart from the two tag helpers, every member is a plain
 * getter or setter, and fields keep Java defaults (0, false, null) until set. The tag byte can be
 * changed one flag at a time through likesTagsUpdated and msgsTagsUpdated, or replaced whole
 * through setLikesMsgsTag.
 */
package com.privatro.weact.functions.bo;

public class WEABaseActItemDataModel
{
	private long activityId;
	private long creator;
	private String address;
	private int likesNum;
	private byte subCategory;
	private int looksNum;
	/**
	 * Stays null until setBadgeType is called.
	 */
	private EActBadgeType badgeType;
	private String category;
	private boolean beDraft;
	private boolean bLikedByMe;
	private int msgsNum;
	private byte likesMsgsTag;		// 0-No Tag,1-Likes,2-Messages,3-Both Tags
	private String nickName;
	private int shareNum;
	
	/**
	 * Sets or clears only bit 1 and leaves bit 2 as it was. For example, tag 3 with bClear true
	 * gives 3 & ~1 = 2, and tag 0 with bClear false gives 0 | 1 = 1. The int result is cast back
	 * to byte, which keeps the low bits unchanged.
	 */
	public void likesTagsUpdated(boolean bClear)
	{
		likesMsgsTag = (byte) (bClear ? (likesMsgsTag & (~1)) : (likesMsgsTag | 1));
	}
	
	/**
	 * Same as likesTagsUpdated but on bit 2. For example, tag 3 with bClear true gives 3 & ~2 = 1,
	 * and tag 1 with bClear false gives 1 | 2 = 3.
	 */
	public void msgsTagsUpdated(boolean bClear)
	{
		likesMsgsTag = (byte) (bClear ? (likesMsgsTag & (~2)) : (likesMsgsTag | 2));
	}
	
	/**
	 * @return the activityId
	 */
	public long getActivityId()
	{
		return activityId;
	}

	/**
	 * @param activityId the activityId to set
	 */
	public void setActivityId(long activityId)
	{
		this.activityId = activityId;
	}

	/**
	 * @return the creator
	 */
	public long getCreator()
	{
		return creator;
	}

	/**
	 * @param creator the creator to set
	 */
	public void setCreator(long creator)
	{
		this.creator = creator;
	}

	/**
	 * @return the likesNum
	 */
	public int getLikesNum()
	{
		return likesNum;
	}

	/**
	 * @param likesNum the likesNum to set
	 */
	public void setLikesNum(int likesNum)
	{
		this.likesNum = likesNum;
	}
	
	public String getAddress()
	{
		return address;
	}
	
	public void setAddress(String address)
	{
		this.address = address;
	}
	
	public EActBadgeType getBadgeType()
	{
		return badgeType;
	}

	public void setBadgeType(EActBadgeType badgeType)
	{
		this.badgeType = badgeType;
	}
	
	public boolean isBeDraft()
	{
		return beDraft;
	}
	
	public void setBeDraft(boolean beDraft)
	{
		this.beDraft = beDraft;
	}
	
	public boolean isbLikedByMe()
	{
		return bLikedByMe;
	}

	public void setbLikedByMe(boolean bLikedByMe)
	{
		this.bLikedByMe = bLikedByMe;
	}
	
	public int getLooksNum()
	{
		return looksNum;
	}
	
	public void setLooksNum(int looksNum)
	{
		this.looksNum = looksNum;
	}
	
	public String getCategory()
	{
		return category;
	}
	
	public void setCategory(String category)
	{
		this.category = category;
	}
	
	public byte getSubCategory()
	{
		return subCategory;
	}
	
	public void setSubCategory(byte subCategory)
	{
		this.subCategory = subCategory;
	}
	
	public int getMsgsNum()
	{
		return msgsNum;
	}
	
	public void setMsgsNum(int msgsNum)
	{
		this.msgsNum = msgsNum;
	}
	
	public String getNickName()
	{
		return nickName;
	}
	
	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}
	
	public int getShareNum()
	{
		return shareNum;
	}
	
	public void setShareNum(int shareNum)
	{
		this.shareNum = shareNum;
	}

	public byte getLikesMsgsTag()
	{
		return likesMsgsTag;
	}
	
	/**
	 * Replaces both flag bits at once, unlike the two helpers above, which each touch a single
	 * bit.
	 */
	public void setLikesMsgsTag(byte likesMsgsTag)
	{
		this.likesMsgsTag = likesMsgsTag;
	}
}
