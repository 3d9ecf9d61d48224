/*
 * Inflates the ticket scanner top bar and exposes its back button, title and scanned-tickets text
 * through getters. Only the two-argument constructor inflates the layout.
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

public class TicketScannerTopActionBar extends RelativeLayout {
	
	private Activity parent;
	private ImageView btnBack;
	private TextView titleTv;
	private TextView scannedTV; // 已验证票

	public TicketScannerTopActionBar(Context context) {
		// Calls only the superclass, so no views exist and the getters return null.
		super(context);
	}

	public TicketScannerTopActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ticket_scanner_top_actionbar_view, this, true);
		// Lookups are skipped in layout preview, leaving the fields null there.
		if (!isInEditMode()) {
			initView();
			registerListener();
		}
	}

	private void initView() {
		btnBack = (ImageView)findViewById(R.id.top_home_btn);
		titleTv = (TextView)findViewById(R.id.top_title_tv);
		scannedTV = (TextView)findViewById(R.id.ticket_scanner_top_scanned_tv);
	}

	/**
	 * Ignores the call when titleTv is null instead of throwing.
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

	/**
	 * Returned for the host to fill with the scanned count or attach a listener.
	 */
	public TextView getScannedTV() {
		return scannedTV;
	}
}
