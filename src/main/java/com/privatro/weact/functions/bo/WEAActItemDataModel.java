/*
 * Holds the display data for one activity list item, adding image and seller image URLs, title,
 * time text, a styled creator line, enrolment counts, type, fee and dates to the fields inherited
 * from WEABaseActItemDataModel. Apart from isFinished, every member is a plain getter or setter.
 * isFinished reads the leading number of the comma-separated status text.
 */
package com.privatro.weact.functions.bo;

import android.text.SpannableString;

import com.privatro.weact.utils.StringUtils;

import java.util.Date;

public class WEAActItemDataModel extends WEABaseActItemDataModel
{
	private String mImageUrl;
	private String mTitle;
	private String mTime;
	/**
	 * Styled text, so callers can keep spans such as colours or links on the creator line.
	 */
	private SpannableString mCreatorInfo;
	private int enrollNum;
	private int limitedNum;
	private byte typeOnAct;
	private String typeStr;
	/**
	 * Expected to be a comma-separated string whose first field is a number, as parsed by
	 * isFinished.
	 */
	private String statusStr;
	private String fee;
	private String mSellerImgUrl;
	private Date endTime;
	private Date createdTime;

	/**
	 * Returns true when StringUtils.isNull reports the status text missing, or when its first
	 * comma-separated field is numeric and equals 2 or 3. For example, "3,x" gives true and "1,x"
	 * gives false.
	 */
	public boolean isFinished()
	{
		boolean bFinished = false;
		
		if (StringUtils.isNull(statusStr))
		{
			bFinished = true;
		}
		else
		{
			int seperatorPos = statusStr.indexOf(",");
			// A comma is required after position 0. A text with no comma, such as "2", or one
			// starting with a comma is not parsed and yields false.
			if (seperatorPos > 0)
			{
				String statusStr1 = null;
				
				String tempArr[] = statusStr.split(",");
				if (tempArr != null)
				{
					statusStr1 = tempArr[0];
					// The numeric check comes before Integer.valueOf so that a field like "a" is
					// rejected rather than parsed.
					if (statusStr1 != null && StringUtils.isNumberic(statusStr1))
					{
						int status = Integer.valueOf(statusStr1);
						if (status == 2 || status == 3)
						{
							bFinished = true;
						}
					}
				}
			}
		}
			
		return bFinished;
	}
		
	public String getImageUrl()
	{
		return mImageUrl;
	}
	public void setImageUrl(String mImageUrl)
	{
		this.mImageUrl = mImageUrl;
	}
	public String getTitle()
	{
		return mTitle;
	}
	public void setTitle(String mTitle)
	{
		this.mTitle = mTitle;
	}
	public String getTime()
	{
		return mTime;
	}
	public void setTime(String mTime)
	{
		this.mTime = mTime;
	}
	public SpannableString getCreatorInfo()
	{
		return mCreatorInfo;
	}
	public void setCreatorInfo(SpannableString mCreatorInfo)
	{
		this.mCreatorInfo = mCreatorInfo;
	}

	public String getStatusStr()
	{
		return statusStr;
	}
	
	public void setStatusStr(String statusStr)
	{
		this.statusStr = statusStr;
	}

	public int getEnrollNum()
	{
		return enrollNum;
	}
	
	public void setEnrollNum(int enrollNum)
	{
		this.enrollNum = enrollNum;
	}
	
	public int getLimitedNum()
	{
		return limitedNum;
	}
	
	public void setLimitedNum(int limitedNum)
	{
		this.limitedNum = limitedNum;
	}
	
	public byte getTypeOnAct()
	{
		return typeOnAct;
	}
	
	public void setTypeOnAct(byte typeOnAct)
	{
		this.typeOnAct = typeOnAct;
	}

	public String getTypeStr()
	{
		return typeStr;
	}
	
	public void setTypeStr(String typeStr)
	{
		this.typeStr = typeStr;
	}
	
	public String getFee()
	{
		return fee;
	}
	
	public void setFee(String fee)
	{
		this.fee = fee;
	}

	public String getSellerImgUrl()
	{
		return mSellerImgUrl;
	}
	
	public void setSellerImgUrl(String sellerImgUrl)
	{
		this.mSellerImgUrl = sellerImgUrl;
	}
	
	public Date getCreatedTime()
	{
		return createdTime;
	}
	
	public void setCreatedTime(Date createdTime)
	{
		this.createdTime = createdTime;
	}
	
	public Date getEndTime()
	{
		return endTime;
	}
	
	public void setEndTime(Date endTime)
	{
		this.endTime = endTime;
	}
}
