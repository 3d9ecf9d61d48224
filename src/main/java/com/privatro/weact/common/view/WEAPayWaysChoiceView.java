/*
 * Lets the user pick one of two payment ways, each shown as a check icon. mPayWay holds the choice
 * and starts at 0. Each button's click listener sets it and redraws both icons through
 * refreshBtns, and getPayWay and setPayWay read and change it from outside.
 */
package com.privatro.weact.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.privatro.weact.R;

/**
 * 支付方式选择*/
public class WEAPayWaysChoiceView extends LinearLayout {
	
	private static final String TAG = WEAPayWaysChoiceView.class.getSimpleName();
	
	/**context*/
	private Context mContext;

	
	/**支付方式：0：alipay，1：wechatpay*/
	private int mPayWay;
	
	
	private int mTotalFee = 0;
	
	
	private ImageButton mAlipayBtn;
	private ImageButton mWechatBtn;
	
	
	
	
	public WEAPayWaysChoiceView(Context c, int totalFee) {
		
		this(c, null, totalFee);
	}
	
	public WEAPayWaysChoiceView(Context c, AttributeSet attrs, int totalFee) {
		super(c, attrs);
		
		mContext = c;
		mPayWay = 0;
		mTotalFee = totalFee;
		
		
		LayoutInflater.from(c).inflate(R.layout.preorder_pay_fee_ways_item, this, true);
		
		if (!isInEditMode()) {
			initView();
			
			registerListener();
		}
	}
	
	
	private void initView() {
		mAlipayBtn = (ImageButton) findViewById(R.id.preorder_pay_alipay_img_btn);
		mWechatBtn = (ImageButton) findViewById(R.id.preorder_pay_wechat_img_btn);
		
		
		refreshBtns();
	}
	
	
	private void refreshBtns() {
		// Any value other than 0 is drawn with the second way checked, so setPayWay(2) shows that
		// icon while getPayWay still returns 2.
		if (mPayWay == 0) {
			mAlipayBtn.setImageResource(R.drawable.pay_checked);
			mWechatBtn.setImageResource(R.drawable.pay_uncheck);
		}
		else {
			mAlipayBtn.setImageResource(R.drawable.pay_uncheck);
			mWechatBtn.setImageResource(R.drawable.pay_checked);
		}
	}
	
	
	private void registerListener() {
		mAlipayBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Redraws only when the choice changes; tapping the button that is already checked
				// does nothing.
				if (mPayWay != 0) {
					mPayWay = 0;
					
					refreshBtns();
				}
			}
		});
		
		
		mWechatBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (mPayWay != 1) {
					mPayWay = 1;
					
					refreshBtns();
				}
			}
		});
	}

	
	
	
	/**
	 * Returns the stored value as is: 0 or 1 when set by the buttons, or whatever setPayWay last
	 * received.
	 */
	public int getPayWay() {
		return mPayWay;
	}

	/**
	 * The icons are redrawn here to show the new choice.
	 */
	public void setPayWay(int mPayWay) {
		this.mPayWay = mPayWay;
		refreshBtns();
	}


}
