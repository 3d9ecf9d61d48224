/*
 * Dialog body with one text field that shows fixed hint strings and pre-fills the input from the
 * "val" entry of the given map. fetchInputValue returns whatever text the field holds when called.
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

public class WEADialogInputViewBatchDrawName extends LinearLayout
{
	
	private static final String TAG = WEADialogInputViewBatchDrawName.class.getSimpleName();
	
	private Context mContext;
	
	private Map<String, String> accountInfo;
	
	private String mNameVal;
	
	private TextView mHintTV1;
	private EditText mInputET;
	
	public WEADialogInputViewBatchDrawName(Context context, Map<String, String> accountInfo)
	{
		this(context, null, accountInfo);
	}
	

	public WEADialogInputViewBatchDrawName(Context context, AttributeSet attrs, Map<String, String> accountInfo)
	{
		super(context, attrs);
		
		mContext = context;
		this.accountInfo = accountInfo;
		
		LayoutInflater.from(context).inflate(R.layout.dialog_draw_lots_batch_input_view, this, true);

		if (!isInEditMode())
		{
			initView();
			registerListener();
		}
	}

	private void initView()
	{
		mHintTV1 = (TextView) findViewById(R.id.dialog_withdraw_hint_tv1);
		mInputET = (EditText) findViewById(R.id.dialog_withdraw_value_et);
		
		mHintTV1.setText(mContext.getString(R.string.tools_draw_lots_cfg_batch_input_hint1));
		mInputET.setHint(mContext.getString(R.string.tools_draw_lots_cfg_batch_input_hint2));
		
		// A null map clears mNameVal. A map whose "val" StringUtils.isNotNull rejects leaves it
		// unchanged, which is null on a fresh view, so the field starts empty.
		if (accountInfo != null)
		{
			String valStr = accountInfo.get("val");
			if (StringUtils.isNotNull(valStr))
			{
				mNameVal = valStr;
			}
		}
		else 
		{
			mNameVal = null;
		}
		mInputET.setText(mNameVal);
	}

	private void registerListener()
	{
		
	}

	/**
	 * Reads mInputET, so a field swapped in by setInputET is the one read.
	 */
	public String fetchInputValue()
	{
		return mInputET.getText().toString();
	}

	public EditText getInputET()
	{
		return mInputET;
	}

	public void setInputET(EditText mInputET)
	{
		this.mInputET = mInputET;
	}

	public TextView getHintTV1()
	{
		return mHintTV1;
	}

	public void setHintTV1(TextView mHintTV1)
	{
		this.mHintTV1 = mHintTV1;
	}

}
