/*
 * Inflates the detail-screen top bar into itself and looks up its back button, title, modify text,
 * chat container and chat text. The host screen reads these views through the getters to set text
 * and attach listeners. In layout preview (edit mode) the lookups are skipped, so every getter
 * returns null there.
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

public class DetailTopActionBar extends RelativeLayout {

	private static final String TAG = DetailTopActionBar.class.getSimpleName();

	private Activity parent;

	private ImageView btnBack;
	private TextView modifyTv;
	private RelativeLayout chatRlyt;
	private TextView chatTv;
	private TextView titleTv;

	public DetailTopActionBar(Context context) {
		// Delegates with null attributes, so code-built and XML-built bars inflate the same
		// layout.
		this(context, null);
	}

	public DetailTopActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing this with attachToRoot true makes the inflated views children of the bar, which
		// is what lets findViewById in initView find them.
		LayoutInflater.from(context).inflate(
				R.layout.detail_top_actionbar_view, this, true);
		if (!isInEditMode()) {
			initView();
			registerListener();
		}
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.detail_top_home_btn);
		titleTv = (TextView) findViewById(R.id.detail_top_title_tv);
		modifyTv = (TextView) findViewById(R.id.detail_top_modify_tv);
		chatRlyt = (RelativeLayout) findViewById(R.id.detail_top_chat_rlyt);
		chatTv = (TextView) findViewById(R.id.detail_top_chat_tv);
	}

	private void registerListener() {
	}

	public void setParent(Activity parent) {
		this.parent = parent;
	}
	
	public ImageView getBtnBack() {
		return btnBack;
	}

	public TextView getChatTv() {
		return chatTv;
	}
	
	public TextView getModifyTv() {
		return modifyTv;
	}

	public TextView getTitleTv() {
		return titleTv;
	}

	public RelativeLayout getChatRlyt() {
		return this.chatRlyt;
	}
	
}
