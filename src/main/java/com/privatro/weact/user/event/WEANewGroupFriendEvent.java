/*
 * Has the same shape as WEANewContactFriendEvent: an immutable type, category and message id, with
 * predicates over the type and category values.
 */
package com.privatro.weact.user.event;

/**
 * 我的伙伴变化刷新
 *
 */
public class WEANewGroupFriendEvent {
	private final int type;
	public static final int REFRESH_LOCALLY = 0;// 本地
	public static final int REFRESH_REMOTELY = 1;// 远程

	private final long messageId;
	private final int category;

	/**
	 * Defaults to a local refresh with category 0, which isFriendCategory reports as true.
	 */
	public WEANewGroupFriendEvent() {
		this.type = REFRESH_LOCALLY;
		this.messageId = 0l;
		this.category = 0;
	}

	public WEANewGroupFriendEvent(int category, int t) {
		this.category = category;
		this.type = t;
		this.messageId = 0l;
	}

	/**
	 * Only this form carries a non-zero message id.
	 */
	public WEANewGroupFriendEvent(int category, int t, long messageId) {
		this.category = category;
		this.type = t;
		this.messageId = messageId;
	}

	public long getMessageId() {
		return messageId;
	}

	public int getType() {
		return type;
	}
	
	public int getCategory(){
		return this.category;
	}
	
	/**
	 * Categories other than 0 and 1 satisfy neither predicate.
	 */
	public boolean isFriendCategory(){
		return this.category == 0;
	}

	public boolean isGroupCategory(){
		return this.category == 1;
	}

	public boolean isLocally() {
		return this.type == REFRESH_LOCALLY;
	}

	public boolean isRemotely() {
		return this.type == REFRESH_REMOTELY;
	}

}
