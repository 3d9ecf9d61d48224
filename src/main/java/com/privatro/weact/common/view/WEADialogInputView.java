/*
 * Dialog body for choosing a count with minus and plus buttons and showing the resulting fee,
 * count times unit price in cents. The plus button stops at 10 and the minus button stops at 1.
 * The constructor clamps the start count, inflates the layout, wires the views and buttons, then
 * shows or hides the fee row. Type 2 is treated as sign-in: it swaps the label strings and hides
 * the total row. Each click updates mCount, the count label and the fee text together; getmCount
 * and getTotalFee read the latest values.
 */
package com.privatro.weact.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.iconics.view.IconicsButton;

public class WEADialogInputView extends LinearLayout
{
	
	private static final String TAG = WEADialogInputView.class.getSimpleName();
	
	private Context mContext;
	
	private int mType;		//秀动互动类型，2为签到
	private int mOldCount;  //默认显示互动数目
	private int mCount;  	//当前互动数目
	
	private int mUnitPrice = 1;	//票价，分
	private boolean mbShowFree = false;	//免费是否显示

	private IconicsButton mMinusBtn;
	private IconicsButton mAddBtn;
	
	private TextView mTV0;
	private TextView mTV1;
	private TextView mTV2;
	private TextView mTV3;
	
	private TextView mFeeTV;
	
	private LinearLayout mTotleLlyt;
	
	public WEADialogInputView(Context context, AttributeSet attrs, int type, int count, int unitPrice, boolean bShowFree)
	{
		super(context, attrs);
		
		mContext = context;
		mType = type;
		mOldCount = count;
		mUnitPrice = unitPrice;
		mbShowFree = bShowFree;
		
		// Counts below 1, including 0 or negative values, start at 1; there is no upper clamp
		// here.
		if (mOldCount < 1)
		{
			mOldCount = 1;
		}
		
		LayoutInflater.from(context).inflate(R.layout.dialog_enroll_view, this, true);

		if (!isInEditMode())
		{
			initView();
			registerListener();
		}
		
		//UI初始化配置费用
		long toatlFee = mOldCount * mUnitPrice;
		
		// Free case: with bShowFree set, the row shows 免费 via configTotalFee; otherwise it is
		// hidden. A priced ticket always shows its total, e.g. count 3 at 500 cents gives 1500.
		if (unitPrice == 0)
		{
			if(mbShowFree) {
				configTotalFee(toatlFee);
			} else {
				mTotleLlyt.setVisibility(GONE);
			}
		}
		else
		{
			configTotalFee(toatlFee);
		}
	}

	public WEADialogInputView(Context context, int type, int count) {
		this(context, null, type, count, 0, false);
	}
	
	public WEADialogInputView(Context context, int type, int count, int unitPrice, boolean bShowFree)
	{
		this(context, null, type, count, unitPrice, bShowFree);
	}

	private void initView()
	{
		mTV0 = (TextView) findViewById(R.id.dialog_enroll_title_tv);
		
		mTV1 = (TextView) findViewById(R.id.dialog_enroll_tv1);
		mTV2 = (TextView) findViewById(R.id.dialog_enroll_tv2);
		mTV3 = (TextView) findViewById(R.id.dialog_enroll_tv3);
		
		mMinusBtn = (IconicsButton) findViewById(R.id.dialog_enroll_minus_btn);
		mAddBtn = (IconicsButton) findViewById(R.id.dialog_enroll_add_btn);
		
		mFeeTV = (TextView) findViewById(R.id.dialog_enroll_total_val_tv);
		mTotleLlyt = (LinearLayout) findViewById(R.id.dialog_enroll_total_llyt);
		if (mTV2 != null)
		{
			mTV2.setText("" + mOldCount);
			// mCount is read back from the label, so it starts equal to mOldCount; if the label is
			// missing, it stays 0.
			mCount = Integer.parseInt(mTV2.getText().toString());
		}
		
		if(isSignIning()) {
			mTV1.setText(R.string.dialog_signin_tv1_title);
			mTV3.setText(R.string.dialog_signin_tv3_title);
		} else {
			mTV1.setText(R.string.dialog_enroll_tv1_title);
			mTV3.setText(R.string.dialog_enroll_tv3_title);
		}
		
		// Hidden for sign-in; configTotalFee only changes text, so the row stays hidden
		// afterwards.
		if(mType == 2 && null != mTotleLlyt) {
			mTotleLlyt.setVisibility(View.GONE);
		}
	}

	private void registerListener()
	{
		mMinusBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCount--;
				int minVal = 1;
				if(mType == 2) {
					minVal = 1;
				}
				// At 1 the decrement gives 0, which is raised back to 1, so the fee is redrawn
				// unchanged.
				if (mCount < minVal)
				{
					mCount = minVal;
				}
				if (mTV2 != null)
				{
					mTV2.setText("" + mCount);
				}
				//UI变化费用变化
				long toatlFee = mCount * mUnitPrice;
				configTotalFee(toatlFee);
			}
		});

		mAddBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCount++;
				// A count that started above 10, say 15, becomes 16 and is cut to 10 on the first
				// tap.
				if (mCount > 10)
				{
					mCount = 10;
				}
				if (mTV2 != null)
				{
					mTV2.setText("" + mCount);
				}
				//UI变化费用变化
				long toatlFee = mCount * mUnitPrice;
				configTotalFee(toatlFee);
			}
		});
	}

	public int getmCount()
	{
		return mCount;
	}

	public boolean isSignIning() {
		return mType == 2;
	}
	public void configTVs(String tv1Title, String tv3Title)
	{
		if (TextUtils.isEmpty(tv1Title))
		{
			mTV1.setVisibility(View.GONE);
		}
		else
		{
			mTV1.setVisibility(View.VISIBLE);
			mTV1.setText(tv1Title);
		}
		
		if (TextUtils.isEmpty(tv3Title))
		{
			mTV3.setVisibility(View.GONE);
		}
		else
		{
			mTV3.setVisibility(View.VISIBLE);
			mTV3.setText(tv3Title);
		}
	}
	
	public void configTitle(String title)
	{
		mTV0.setText(title);
	}
	
	public void configTotalFee(long fee) {
		if (mFeeTV != null) {
			// The free label appears only when bShowFree is set; a zero fee otherwise goes through
			// centToYuanStr like any other amount.
			if(mbShowFree && 0 == fee) {
				mFeeTV.setText("免费");
			} else {
				mFeeTV.setText(StringUtils.centToYuanStr(fee));
			}
		}
	}
	
	public long getTotalFee()
	{
		long totalFee = 0;
		
		if (mFeeTV != null)
		{
			String feeStr = mFeeTV.getText().toString();
			// The fee is recomputed from mCount and mUnitPrice rather than parsed; the label only
			// decides whether it counts, and any text isNumberic rejects gives 0.
			if(StringUtils.isNumberic(feeStr)) {
				totalFee = mCount * mUnitPrice;
			}
		}
		
		return totalFee;
	}

	public int getUnitPrice()
	{
		return mUnitPrice;
	}

	/**
	 * Does not redraw the fee; the new price shows after the next plus or minus click.
	 */
	public void setUnitPrice(int mUnitPrice)
	{
		this.mUnitPrice = mUnitPrice;
	}
}
