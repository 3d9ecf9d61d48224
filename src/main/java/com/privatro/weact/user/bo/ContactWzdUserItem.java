/*
 * Holds one phone-book contact: its number, an optional photo and an int status. It also carries a
 * sort key that callers set afterwards through setPyIndex, and items order themselves by that key.
 */
package com.privatro.weact.user.bo;

import android.graphics.Bitmap;

public class ContactWzdUserItem  implements Comparable<ContactWzdUserItem>{

    public String nickName;
    public final String phoneNum;
    public String wzdId;
    public String wzdName;
    public final Bitmap pvImg;
    private int status;

    private String pyIndex;

    public ContactWzdUserItem(String nickName, String phoneNum, String wzdId,
			Bitmap pvImg, int status) {
		this.nickName = nickName;
		this.phoneNum = phoneNum;
		this.wzdId = wzdId;
		this.pvImg = pvImg;
		this.status = status;
	}

	/**
	 * Compares pyIndex strings lexicographically, so both items need setPyIndex called before
	 * sorting.
	 */
	public int compareTo(ContactWzdUserItem dm) {
		return this.pyIndex.compareTo(dm.getPyIndex());
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPyIndex() {
		return pyIndex;
	}

	public void setPyIndex(String pyIndex) {
		this.pyIndex = pyIndex;
	}
}
