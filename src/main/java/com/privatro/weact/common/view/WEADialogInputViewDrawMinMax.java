/*
 * Shows a single numeric input for a draw limit, in either minimum or maximum mode. initView reads
 * minVal, maxVal, val and bMin from accountInfo. It then picks the hint texts for the mode, puts
 * the bound into the second hint and pre-fills the field. fetchInputValue returns whatever text
 * the field holds.
 */
package com.privatro.weact.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.utils.StringUtils;

import java.util.Map;

/**
 * 抽奖 最小值或最大值*/
public class WEADialogInputViewDrawMinMax extends LinearLayout {
	
	private static final String TAG = WEADialogInputViewDrawMinMax.class.getSimpleName();
	
	/**context*/
	private Context mContext;

	private Map<String, String> accountInfo;
	
	
	private TextView mHintTV1;
	
	private TextView mHintTV2;
	
	private EditText mInputET;
	
	
	/**配置模式，最小值（最小数字）or最大值（最大总额）*/
	private int mMinVal = 0;
	/**
	 * Defaults used when accountInfo lacks the keys; the bounds appear only in hint text and are
	 * not compared with the input.
	 */
	private int mMaxVal = 1000000;
	private int mVal = 0;
	private boolean mbMin = true;		//#默认为最小值模式
	
	
	
	
	public WEADialogInputViewDrawMinMax(Context c, Map<String, String> accInfo) {
		this(c, null, accInfo);
	}

	
	public WEADialogInputViewDrawMinMax(Context c, AttributeSet attrs, Map<String, String> accInfo) {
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
		
		
		if (accountInfo != null) {
			String minVal = accountInfo.get("minVal");
			
			if (StringUtils.isNotNull(minVal)) {
				// Each value that is present must parse as an int; otherwise NumberFormatException
				// is thrown from the constructor.
				mMinVal = Integer.valueOf(minVal);
			}
			
			
			String maxVal = accountInfo.get("maxVal");
			
			if (StringUtils.isNotNull(maxVal)) {
				mMaxVal = Integer.valueOf(maxVal);
			}
			
			
			String val = accountInfo.get("val");
			
			if (StringUtils.isNotNull(val)) {
				mVal = Integer.valueOf(val);
			}
			
			
			String min = accountInfo.get("bMin");
			
			if (StringUtils.isNotNull(min)) {
				int minFlag = Integer.valueOf(min);
				
				// Any positive flag selects minimum mode; "0" or a negative value selects maximum
				// mode.
				mbMin = minFlag > 0;
			}
		}
		
		
		//#hint
		if (mbMin) {
			
			mHintTV1.setText(mContext.getString(R.string.tools_draw_lots_cfg_digit_input_hint1));
			mHintTV2.setText(String.format(mContext.getString(R.string.tools_draw_lots_cfg_digit_input_hint1_fmt), mMinVal));
			
			mInputET.setHint(R.string.tools_draw_lots_cfg_digit_input_hint3);
			
			// In minimum mode the value is always shown, so the default 0 appears as "0".
			mInputET.setText("" + mVal);
		}
		else {
			mHintTV1.setText(mContext.getString(R.string.tools_draw_lots_cfg_digit_input_hint2));
			mHintTV2.setText(String.format(mContext.getString(R.string.tools_draw_lots_cfg_digit_input_hint2_fmt), mMaxVal));
			
			mInputET.setHint(R.string.tools_draw_lots_cfg_digit_input_hint4);
			
			// In maximum mode a value of 0 or less leaves the field empty, so its hint shows
			// instead.
			if (mVal <= 0) {
				mInputET.setText(null);
			}
			else {
				mInputET.setText("" + mVal);
			}
		}
		
		
	}
	
	
	private void registerListener() {
		
	}
	
	
	/**取结果值*/
	public String fetchInputValue() {
		// Returns the raw text, possibly empty; no parsing or range check happens here.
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
