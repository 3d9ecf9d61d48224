/*
 * Describes one fan entry: a user id, caption, image URL, a pyIndex sort key and a joined count,
 * with plain accessors. Entries sort by pyIndex.
 */
package com.privatro.weact.user.bo;

public class UserFansDataModel implements Comparable<UserFansDataModel> {

	private long userId;
	private String imgUrl;
	private String capation;
	
	private String pyIndex;
	
	/**
	 * Set only through setNumJoined; neither constructor touches it, so it starts at 0.
	 */
	private int numJoined;

	public UserFansDataModel(long userId, String capation, String imgUrl,
			String pyIndex) {
		this.capation = capation;
		this.imgUrl = imgUrl;
		this.pyIndex = pyIndex;
		this.userId = userId;
	}

	/**
	 * Uses the same lexicographic pyIndex ordering as ContactWzdUserItem, so the key must be
	 * non-null on both sides.
	 */
	public int compareTo(UserFansDataModel dm) {

		return this.pyIndex.compareTo(dm.getPyIndex());
	}

    /**
     * The id-only form leaves caption, URL and pyIndex null, so such entries cannot be sorted
     * until setPyIndex is called.
     */
    public UserFansDataModel(long userId) {
        this.userId = userId;
        this.capation = null;
        this.imgUrl = null;
        this.pyIndex = null;
    }

	public String getCapation() {
		return capation;
	}

	public void setCapation(String capation) {
		this.capation = capation;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getPyIndex() {
		return pyIndex;
	}

	public void setPyIndex(String pyIndex) {
		this.pyIndex = pyIndex;
	}

	public int getNumJoined() {
		return numJoined;
	}

	public void setNumJoined(int numJoined) {
		this.numJoined = numJoined;
	}
}
