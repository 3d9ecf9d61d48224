/*
 * Inflates the order list top bar and exposes its back button, title and filter spinner to the
 * host screen. Only the two-argument constructor inflates the layout and finds the views.
 */
package com.privatro.weact.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.privatro.weact.R;

public class OrderListTopActionBar extends RelativeLayout {
	
	private ImageView btnBack;
	private TextView titleTv;
	private Spinner mFilterSpn;

	public OrderListTopActionBar(Context context) {
		// Inflates nothing, so every getter returns null and setTitle does nothing.
		super(context);
	}

	public OrderListTopActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.orderlist_top_actionbar_view, this, true);
		if (!isInEditMode()) {
			initView();
		}
	}

	private void initView() {
		btnBack = (ImageView)findViewById(R.id.top_home_btn);
		titleTv = (TextView)findViewById(R.id.top_title_tv);
		mFilterSpn = (Spinner) findViewById(R.id.top_filter_spinner);
	}

	/**
	 * The null check lets calls on a preview or code-built bar pass silently instead of throwing.
	 */
	public void setTitle(String title) {
		if ( titleTv != null) {
			titleTv.setText(title);
		}
	}

	public ImageView getBtnBack() {
		return btnBack;
	}

	public TextView getTitleTv() {
		return titleTv;
	}

	/**
	 * Returned as is, so the host supplies the adapter and selection listener.
	 */
	public Spinner getFilterSpn() {
		return mFilterSpn;
	}

}
