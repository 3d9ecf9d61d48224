/*
 * Dialog body with a hint label and two text fields. It focuses the first field on creation and
 * returns each field's current text through fetchInput1Value and fetchInput2Value.
 */
package com.privatro.weact.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privatro.weact.R;

public class WEADialogInputViewBindAccount extends LinearLayout
{
	
	private static final String TAG = WEADialogInputViewBindAccount.class.getSimpleName();
	
	private Context mContext;

	private TextView mHintTV;
	private EditText mInputET1;
	private EditText mInputET2;
	
	public WEADialogInputViewBindAccount(Context context)
	{
		this(context, null);
	}

	public WEADialogInputViewBindAccount(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.dialog_bind_account_view, this, true);

		if (!isInEditMode())
		{
			initView();
			registerListener();
		}
	}
	
	private void initView()
	{
		mHintTV = (TextView) findViewById(R.id.dialog_bind_account_tv);
		mInputET1 = (EditText) findViewById(R.id.dialog_bind_account_et);
		mInputET2 = (EditText) findViewById(R.id.dialog_bind_account_name_et);
		// Puts the cursor in the first field so typing starts there when the dialog opens.
		mInputET1.requestFocus();
	}

	private void registerListener()
	{
		
	}

	public String fetchInput1Value()
	{
		// Returns the text at call time, an empty string when nothing is typed, without trimming.
		return mInputET1.getText().toString();
	}
	
	public String fetchInput2Value()
	{
		return mInputET2.getText().toString();
	}
	
	public TextView getHintTV()
	{
		return mHintTV;
	}

	public void setHintTV(TextView mHintTV)
	{
		this.mHintTV = mHintTV;
	}

	public EditText getInputET1()
	{
		return mInputET1;
	}

	public void setInputET1(EditText mInputET)
	{
		this.mInputET1 = mInputET;
	}
	
	public EditText getInputET2()
	{
		return mInputET2;
	}

	public void setInputET2(EditText mInputET2)
	{
		this.mInputET2 = mInputET2;
	}
}
