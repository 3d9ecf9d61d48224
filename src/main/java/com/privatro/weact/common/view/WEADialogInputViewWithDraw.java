/*
 * Shows a withdrawal amount input with two hints built from accountInfo: the first shows the
 * account's logonId and the second the formatted maximum. fetchInputValue returns the typed amount
 * unparsed.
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
 * 提现*/
public class WEADialogInputViewWithDraw extends LinearLayout {
	
	private static final String TAG = WEADialogInputViewWithDraw.class.getSimpleName();
	
	/**context*/
	private Context mContext;

	private Map<String, String> accountInfo;
	
	
	private TextView mHintTV1;
	
	private TextView mHintTV2;
	
	private EditText mInputET;
	
	
	
	
	
	public WEADialogInputViewWithDraw(Context c, Map<String, String> accInfo) {
		this(c, null, accInfo);
	}
	
	public WEADialogInputViewWithDraw(Context c, AttributeSet attrs, Map<String, String> accInfo) {
		super(c, attrs);
		
		mContext = c;
		accountInfo = accInfo;
		
		LayoutInflater.from(c).inflate(R.layout.dialog_withdraw_input_view, this, true);
		
		if (!isInEditMode()) {
			initView();
			
			registerListener();
		}
	}
	
	
	private void initView() {
		mHintTV1 = (TextView) findViewById(R.id.dialog_withdraw_hint_tv1);
		mHintTV2 = (TextView) findViewById(R.id.dialog_withdraw_hint_tv2);
		mInputET = (EditText) findViewById(R.id.dialog_withdraw_value_et);
		
		
		// Without accountInfo, both hints keep the layout's own text.
		if (accountInfo != null) {
			String alipayLogonId = accountInfo.get("logonId");
			String maxValStr = accountInfo.get("maxVal");
			
			mHintTV1.setText(String.format(mContext.getString(R.string.withdraw_input_title_hint1_fmt), alipayLogonId));
			
			if (StringUtils.isNotNull(maxValStr)) {
				// maxVal is an integer count of hundredths; a non-numeric value throws
				// NumberFormatException.
				int maxVal = Integer.valueOf(maxValStr);
				
				// Converts to whole units with two decimals, so 12345 becomes "123.45"; the
				// default locale decides the decimal separator.
				String unitVal = String.format("%.2f", (double) maxVal / 100);
				mHintTV2.setText(String.format(mContext.getString(R.string.withdraw_input_title_hint2_fmt), unitVal));
			}
		}
	}
	
	
	private void registerListener() {
		
	}


	/**取输入值*/
	public String fetchInputValue() {
		// No parsing or comparison with maxVal happens here.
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
