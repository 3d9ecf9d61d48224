/*
 * Contract shared by the per-table helpers in this package: insert-or-replace, lookup by entity
 * id, full load, count and bulk delete.
 */
package com.privatro.weact.database;

import java.util.List;

public interface WEADaoHelperInterface {
	public <T> void addData(T bean);
	public void deleteData(long entityId);
	public <T> T getDataById(long entityId);
	public List getAllData();
	public boolean hasKey(long entityId);
	public long getTotalCount();
	public void deleteAll();
}
