/*
 * Immutable user-update event that pairs a message id with a type: local refresh, avatar image
 * refresh or logout, each tested by its own predicate.
 */
package com.privatro.weact.user.event;

public class WEAUserUpdatedEvent {
	private final int type;
	public static final int REFRESH_LOCALLY = 0;// 本地
	public static final int REFRESH_PV_IMAGE = 1;// 头像图片
	public static final int LOGOUT = 2;// 登出
	
	private final long messageId;

	public WEAUserUpdatedEvent(long messageId) {
		this.type = REFRESH_LOCALLY;
		this.messageId = messageId;
	}
	
	/**
	 * t is not validated, so values other than 0, 1 and 2 match none of the predicates.
	 */
	public  WEAUserUpdatedEvent(long messageId, int t) {
		this.type = t;
		this.messageId = messageId;
	}

	public int getType() {
		return type;
	}

	public boolean isLocally() {
		return this.type == REFRESH_LOCALLY;
	}
	
	public boolean isRefreshPvImg() {
		return this.type == REFRESH_PV_IMAGE;
	}
	
	public boolean isLogout() {
		return this.type == LOGOUT;
	}

}
