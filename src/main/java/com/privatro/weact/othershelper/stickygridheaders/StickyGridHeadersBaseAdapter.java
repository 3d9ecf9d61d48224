package com.privatro.weact.othershelper.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Same as {@link ListAdapter} but allows to support sticky-headers
 *
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

	/**
	 * Returns how many items fall under the header at this index; headers are counted from zero.
	 */
	int getCountForHeader(int header);

	int getNumHeaders();

	View getHeaderView(int position, View convertView, ViewGroup parent);
}
