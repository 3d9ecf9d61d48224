/*
 * Collects a free-text name for a draw by reusing the digit input layout. initView hides the
 * second hint, sets the first hint and the field hint, and switches the field to plain text input.
 * It then pre-fills the field with the "val" entry of accountInfo, and fetchInputValue returns the
 * field's current text.
 */
package com.privatro.weact.common.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.utils.StringUtils;

import java.util.Map;

/**
 * 抽奖 填写名称*/
public class WEADialogInputViewDrawName extends LinearLayout {
	
	private static final String TAG = WEADialogInputViewDrawName.class.getSimpleName();
	
	/**context*/
	private Context mContext;

	private Map<String, String> accountInfo;
	
	
	private TextView mHintTV1;
	
	private TextView mHintTV2;
	
	private EditText mInputET;
	
	
	/**输入名称*/
	private String mNameVal;
	
	
	
	
	public WEADialogInputViewDrawName(Context c, Map<String, String> accInfo) {
		this(c, null, accInfo);
	}

	
	public WEADialogInputViewDrawName(Context c, AttributeSet attrs, Map<String, String> accInfo) {
		super(c, attrs);
		
		mContext = c;
		accountInfo = accInfo;
		
		LayoutInflater.from(c).inflate(R.layout.dialog_draw_lots_digit_input_view, this, true);
		
		if (!isInEditMode()) {
			initView();
			
			registerListener();
		}
	}
	
	
	private void initView() {
		mHintTV1 = (TextView) findViewById(R.id.dialog_withdraw_hint_tv1);
		mHintTV2 = (TextView) findViewById(R.id.dialog_withdraw_hint_tv2);
		mInputET = (EditText) findViewById(R.id.dialog_withdraw_value_et);
		
		// The second hint of the shared layout has no role here, so it is hidden rather than left
		// showing its layout text.
		mHintTV2.setVisibility(View.GONE);
		mHintTV1.setText(mContext.getString(R.string.tools_draw_lots_cfg_name_input_hint1));
		mInputET.setHint(mContext.getString(R.string.tools_draw_lots_cfg_name_input_hint2));
		
		// Sets plain text input on the shared layout's field so that a name can be typed.
		mInputET.setInputType(InputType.TYPE_CLASS_TEXT);
		
		
		if (accountInfo != null) {
			String val = accountInfo.get("val");
			
			if (StringUtils.isNotNull(val)) {
				mNameVal = val;
			}
		}
		else {
			mNameVal = null;
		}
		
		
		
		// With no stored name this passes null, which leaves the field empty so its hint shows.
		mInputET.setText(mNameVal);
	}
	
	
	private void registerListener() {
		
	}
	
	
	/**取结果值*/
	public String fetchInputValue() {
		// Returns the text as typed, possibly empty, without trimming.
		return mInputET.getText().toString();
	}


	public EditText getInputET() {
		return mInputET;
	}


	public void setInputET(EditText mInputET) {
		this.mInputET = mInputET;
	}


	public TextView getHintTV1() {
		return mHintTV1;
	}


	public void setHintTV1(TextView mHintTV1) {
		this.mHintTV1 = mHintTV1;
	}


	public TextView getHintTV2() {
		return mHintTV2;
	}


	public void setHintTV2(TextView mHintTV2) {
		this.mHintTV2 = mHintTV2;
	}

}
