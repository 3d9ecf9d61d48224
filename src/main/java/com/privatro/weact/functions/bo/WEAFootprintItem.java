/*
 * Holds the data of one footprint entry: creator, address, description, creation date, nickname,
 * image names, entity id, visibility flag, status and counts. It has no logic of its own; each
 * field is read and written through a getter/setter pair and keeps its Java default (0, false,
 * null) until set.
 */
package com.privatro.weact.functions.bo;

import java.util.Date;

public class WEAFootprintItem
{
	private long creator;
	private String address;
	private String infoDesc;
	private Date createdTime;
	private String nickName;
	/**
	 * Held as a single String, not a collection; callers that need separate names must split it
	 * themselves.
	 */
	private String imgNameList;
	private long entityId;
	private boolean onlySentToSelf;
	private byte status;
	private int likesNum;
	private int msgsNum;
	/**
	 * Unlike WEABaseActItemDataModel, this class has no helpers to flip single bits, so callers
	 * replace the whole byte through setLikesMsgsTag.
	 */
	private byte likesMsgsTag;
	private int looksNum;

	public String getAddress()
	{
		return address;
	}
	
	public void setAddress(String address)
	{
		this.address = address;
	}
	
	public Date getCreatedTime()
	{
		return createdTime;
	}

	public void setCreatedTime(Date createdTime)
	{
		this.createdTime = createdTime;
	}

	public long getCreator()
	{
		return creator;
	}

	public void setCreator(long creator)
	{
		this.creator = creator;
	}

	public long getEntityId()
	{
		return entityId;
	}

	public void setEntityId(long entityId)
	{
		this.entityId = entityId;
	}

	public String getImgNameList()
	{
		return imgNameList;
	}
	
	public void setImgNameList(String imgNameList)
	{
		this.imgNameList = imgNameList;
	}
	
	public String getInfoDesc()
	{
		return infoDesc;
	}
	
	public void setInfoDesc(String infoDesc)
	{
		this.infoDesc = infoDesc;
	}
	
	public String getNickName()
	{
		return nickName;
	}
	
	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}
	
	public boolean isOnlySentToSelf()
	{
		return onlySentToSelf;
	}
	
	public void setOnlySentToSelf(boolean onlySentToSelf)
	{
		this.onlySentToSelf = onlySentToSelf;
	}

	public byte getStatus()
	{
		return status;
	}

	public void setStatus(byte status)
	{
		this.status = status;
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

	/**
	 * @return the msgsNum
	 */
	public int getMsgsNum()
	{
		return msgsNum;
	}

	/**
	 * @param msgsNum the msgsNum to set
	 */
	public void setMsgsNum(int msgsNum)
	{
		this.msgsNum = msgsNum;
	}

	/**
	 * @return the likesMsgsTag
	 */
	public byte getLikesMsgsTag()
	{
		return likesMsgsTag;
	}

	/**
	 * @param likesMsgsTag the likesMsgsTag to set
	 */
	public void setLikesMsgsTag(byte likesMsgsTag)
	{
		this.likesMsgsTag = likesMsgsTag;
	}

	/**
	 * @return the looksNum
	 */
	public int getLooksNum()
	{
		return looksNum;
	}

	/**
	 * @param looksNum the looksNum to set
	 */
	public void setLooksNum(int looksNum)
	{
		this.looksNum = looksNum;
	}
}
