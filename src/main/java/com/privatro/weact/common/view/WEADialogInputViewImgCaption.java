/*
 * Shows an editable caption for an image, pre-filled with the tags string given to the
 * constructor; fetchInputValue returns the edited text.
 */
package com.privatro.weact.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privatro.weact.R;

/**
 * 图片描述*/
public class WEADialogInputViewImgCaption extends LinearLayout {
	
	private static final String TAG = WEADialogInputViewImgCaption.class.getSimpleName();
	
	/**context*/
	private Context mContext;

	/**
	 * Initial caption text, copied into the input field once by initView.
	 */
	private String tags;
	
	private TextView mHintTV;
	
	private EditText mInputET;
	
	
	
	
	
	public WEADialogInputViewImgCaption(Context c, String tags) {
		this(c, null, tags);
	}
	
	public WEADialogInputViewImgCaption(Context c, AttributeSet attrs, String tags) {
		super(c, attrs);
		
		mContext = c;
		this.tags = tags;
		
		LayoutInflater.from(c).inflate(R.layout.dialog_img_caption_view, this, true);
		
		if (!isInEditMode()) {
			initView();
			
			registerListener();
		}
	}
	
	
	private void initView() {
		mHintTV = (TextView) findViewById(R.id.dialog_img_catpion_tv);
		mInputET = (EditText) findViewById(R.id.dialog_img_caption_et);
		
		mInputET.setText(tags);
	}
	
	
	private void registerListener() {
		
	}


	/**输入值*/
	public String fetchInputValue() {
		// Reads the field at call time, so it reflects any edits and may be empty.
		return mInputET.getText().toString();
	}
	


	public TextView getHintTV() {
		return mHintTV;
	}

	public void setHintTV(TextView mHintTV) {
		this.mHintTV = mHintTV;
	}

	public EditText getInputET() {
		return mInputET;
	}

	public void setInputET(EditText mInputET) {
		this.mInputET = mInputET;
	}
}
