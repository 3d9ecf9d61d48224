package com.privatro.weact.functions.bo;

import java.util.ArrayList;

/**
 * One footprint row of the footprint lists: the shared activity item fields plus the thumbnail
 * URLs, the shown creation time, the text and the picture count caption.
 */
public class WEAFootprintItemDataModel extends WEABaseActItemDataModel
{
	private ArrayList<String> imageUrls;
	private String createdTime;
	private String desc;
	private String imgsNum;

	public ArrayList<String> getImageUrls()
	{
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls)
	{
		this.imageUrls = imageUrls;
	}

	public String getCreatedTime()
	{
		return createdTime;
	}

	public void setCreatedTime(String createdTime)
	{
		this.createdTime = createdTime;
	}

	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public String getImgsNum()
	{
		return imgsNum;
	}

	public void setImgsNum(String imgsNum)
	{
		this.imgsNum = imgsNum;
	}
}
