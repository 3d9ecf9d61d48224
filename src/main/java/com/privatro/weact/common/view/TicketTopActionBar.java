/*
 * Inflates the ticket top bar with a back button and a title, and exposes both through getters.
 * Only the two-argument constructor inflates the layout.
 */
package com.privatro.weact.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatro.weact.R;

public class TicketTopActionBar extends RelativeLayout {
	
	private Activity parent;
	private ImageView btnBack;
	private TextView titleTv;

	public TicketTopActionBar(Context context) {
		// Calls only the superclass, so both getters return null.
		super(context);
	}

	public TicketTopActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ticket_top_actionbar_view, this, true);
		// Lookups are skipped in edit mode, so the fields stay null in a layout preview.
		if (!isInEditMode()) {
			initView();
			registerListener();
		}
	}

	private void initView() {
		btnBack = (ImageView)findViewById(R.id.top_home_btn);
		titleTv = (TextView)findViewById(R.id.top_title_tv);
	}

	/**
	 * A null titleTv makes this a no-op.
	 */
	public void setTitle(String title) {
		if ( titleTv != null) {
			titleTv.setText(title);
		}
	}

	private void registerListener() {
	}


	public void setParent(Activity parent) {
		this.parent = parent;
	}

	public ImageView getBtnBack() {
		return btnBack;
	}

	public TextView getTitleTv() {
		return titleTv;
	}

}
