package com.privatro.weact.othershelper.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Same as {@link ListAdapter} but allows to support sticky-headers
 *
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	/**
	 * Items whose header ids are equal share one header.
	 */
	long getHeaderId(int position);

	View getHeaderView(int position, View convertView, ViewGroup parent);
}
