/*
 * Lets the user set up a grouped draw in one of two exclusive modes: a fixed number of groups, or
 * a fixed number of people per group. The constructor inflates the layout and then runs three
 * steps in order. initData parses the JSON string under "val" in accountInfo into the mode flags,
 * the two counts and the two menu maximums. initView then shows the selected mode and its count,
 * and registerListener wires the clicks; each step reads views or state set by the step before it.
 * Tapping a row or its check button switches mode, while tapping a value opens a popup whose
 * choice sets that count and its mode. fetchInputValue writes the mode and count back into the
 * JSON and returns it.
 */
package com.privatro.weact.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.framework.menu.ActionItem;
import com.privatro.weact.framework.menu.TitlePopupMenu;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 分组抽奖*/
public class WEADialogInputViewDrawGroupCfg extends LinearLayout
		implements View.OnClickListener, TitlePopupMenu.OnItemOnClickListener {
	
	private static final String TAG = WEADialogInputViewDrawGroupCfg.class.getSimpleName();
	
	/**context*/
	private Context mContext;

	/**
	 * Caller-supplied map; only its "val" entry, a JSON object string, is read.
	 */
	private Map<String, String> accountInfo;
	
	private TextView mHintTV1;
	
	private TextView mHintTV2;
	
	
	private RelativeLayout mcondition1Rlyt;
	private RelativeLayout mcondition2Rlyt;
	
	private ImageButton mCondition1Btn;
	private ImageButton mCondition2Btn;
	
	private TextView mTotalGrpCntsTV;
	private TextView mCntsPerGrpTV;
	
	/**
	 * Mode flags; after initData exactly one is true, and every later change sets one and clears
	 * the other, which refreshCheckBtns relies on.
	 */
	private boolean mbChecked1;
	private boolean mbChecked2;
	
	/**分组数目 Menu*/
	private TitlePopupMenu mGrpCntsPopupMenu;
	/**每组人数 Menu*/
	private TitlePopupMenu mCntsPerGrpPopupMenu;
	
	
	/**最终结果值*/
	private String mResultVal;
	
	/**
	 * Both start at 2, the smallest menu option; only the count matching the current mode is
	 * written out.
	 */
	private int mTotalGrpCnts;
	private int mCntsPerGrp;
	
	/**
	 * Highest option offered in each popup; the menus list 2 up to this value, so a maximum below
	 * 2 gives an empty menu.
	 */
	private int mVal1Max;
	private int mVal2Max;
	
	
	
	
	public WEADialogInputViewDrawGroupCfg(Context c, Map<String, String> accInfo) {
		this(c, null, accInfo);
	}
	
	public WEADialogInputViewDrawGroupCfg(Context c, AttributeSet attrs, Map<String, String> accInfo) {
		super(c, attrs);
		
		mContext = c;
		accountInfo = accInfo;
		
		mbChecked1 = false;
		mbChecked2 = false;
		
		mTotalGrpCnts = 2;
		mCntsPerGrp = 2;
		
		mVal1Max = 2;
		mVal2Max = 2;
		

		LayoutInflater.from(c).inflate(R.layout.dialog_draw_lots_grp_cfg_input_view, this, true);
		
		if (!isInEditMode()) {
			initData();
			
			initView();
			
			
			registerListener();
		}
	}
	
	
	/**
	 * 取输入数据参数*/
	private void initData() {
		// An empty or missing "val" leaves mResultVal null, so the constructor defaults stay in
		// force.
		if (accountInfo != null) {
			String val = accountInfo.get("val");
			
			if (StringUtils.isNotNull(val)) {
				mResultVal = val;
			}
		}
		else {
			mResultVal = null;
		}
		
		
		if (mResultVal != null) {
			
			Map<String, String> mapVal = StringUtils.jsonStringToMap(mResultVal);
			
			
			if (mapVal != null) {
				// "selected" is "0" for group count or "1" for per-group size; any other text sets
				// neither flag, and the default further down applies.
				String type = mapVal.get("selected");
				
				if (StringUtils.isNotNull(type)) {
					mbChecked1 = type.equals("0");		//#0：指定组数
					mbChecked2 = type.equals("1");		//#1：指定每组人数
					
					
					String valStr = mapVal.get("val");
					
					if (StringUtils.isNotNull(valStr)) {
						// A non-numeric value throws NumberFormatException out of the constructor;
						// the same holds for the two maximums below.
						int value = Integer.valueOf(valStr);
						
						
						if (mbChecked1) {
							mTotalGrpCnts = value;
						}
						
						if (mbChecked2) {
							mCntsPerGrp = value;
						}
					}
				}
				
				
				String value = mapVal.get("val1Max");
				
				if (StringUtils.isNotNull(value)) {
					mVal1Max = Integer.valueOf(value);
				}
				
				
				value = mapVal.get("val2Max");
				
				if (StringUtils.isNotNull(value)) {
					mVal2Max = Integer.valueOf(value);
				}
			}
		}
		
		
		if (!mbChecked1 && !mbChecked2) {
			//#默认选择 分组个数
			mbChecked1 = true;
		}
		
		
		
		
		
	}

	private void initView() {
		mcondition1Rlyt = (RelativeLayout) findViewById(R.id.draw_lots_cfg_grp_condition1_rlyt);
		mcondition2Rlyt = (RelativeLayout) findViewById(R.id.draw_lots_cfg_grp_condition2_rlyt);
		
		mTotalGrpCntsTV = (TextView) findViewById(R.id.draw_lots_cfg_grp_condition1_val_tv);
		mCntsPerGrpTV = (TextView) findViewById(R.id.draw_lots_cfg_grp_condition2_val_tv);
		
		
		mCondition1Btn = (ImageButton) findViewById(R.id.draw_lots_cfg_grp_condition1_img_btn);
		mCondition2Btn = (ImageButton) findViewById(R.id.draw_lots_cfg_grp_condition2_img_btn);
		
		
		refreshCheckBtns();
		
		
		// Only the selected mode's count is shown; the other value field is blanked.
		if (mbChecked1) {
			mTotalGrpCntsTV.setText("" + mTotalGrpCnts);
			mCntsPerGrpTV.setText("");
		}
		
		if (mbChecked2) {
			mTotalGrpCntsTV.setText("");
			mCntsPerGrpTV.setText("" + mCntsPerGrp);
		}
	}
	
	
	private void registerListener() {
		mCondition1Btn.setOnClickListener(this);
		mCondition2Btn.setOnClickListener(this);
		mcondition1Rlyt.setOnClickListener(this);
		mcondition2Rlyt.setOnClickListener(this);
		
		mTotalGrpCntsTV.setOnClickListener(this);
		mCntsPerGrpTV.setOnClickListener(this);
	}
	
	
	/**
	 * With neither flag set, the icons keep their layout images; initData and the click handlers
	 * always leave one flag set.
	 */
	private void refreshCheckBtns() {
		if (mbChecked1) {
			mCondition1Btn.setImageResource(R.drawable.pay_checked);
			mCondition2Btn.setImageResource(R.drawable.pay_uncheck);
		}
		else if (mbChecked2) {
			mCondition1Btn.setImageResource(R.drawable.pay_uncheck);
			mCondition2Btn.setImageResource(R.drawable.pay_checked);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		
		
		switch(viewId) {		
		
		case R.id.draw_lots_cfg_grp_condition1_rlyt:
		case R.id.draw_lots_cfg_grp_condition1_img_btn:
			
			if (!mbChecked1) {
				mbChecked1 = true;
				mbChecked2 = false;
				
				refreshCheckBtns();
			}
			
			break;
			
			
		case R.id.draw_lots_cfg_grp_condition1_val_tv:
			
			// Value returned by FrameworkUtil.dip2px for 1.0f, used to scale the popup height and
			// offsets.
			int dp = FrameworkUtil.dip2px(mContext, 1.0f);
			
			
			// The menu is built on the first tap and reused, so its options reflect mVal1Max as
			// read at construction.
			if (mGrpCntsPopupMenu == null) {
				
				int height = 160 * dp;
				
				mGrpCntsPopupMenu = new TitlePopupMenu(mContext, LayoutParams.WRAP_CONTENT, height);
				
				mGrpCntsPopupMenu.setPopupGravity(Gravity.START);
				mGrpCntsPopupMenu.setItemOnClickListener(this);
				
				initGrpCntsPopupMenu();
			}
			
			
			// Shifts the popup 30 dp left and 12 dp up relative to the tapped value field.
			int xOff = -30 * dp;
			int yOff = -12 * dp;
			mGrpCntsPopupMenu.showNearView(v, xOff, yOff);
			
			break;
			
		case R.id.draw_lots_cfg_grp_condition2_rlyt:
		case R.id.draw_lots_cfg_grp_condition2_img_btn:
			
			if (!mbChecked2) {
				mbChecked2 = true;
				mbChecked1 = false;
				
				refreshCheckBtns();
			}
			
			break;
			
			
		case R.id.draw_lots_cfg_grp_condition2_val_tv:
			
			dp = FrameworkUtil.dip2px(mContext, 1.0f);
			
			
			if (mCntsPerGrpPopupMenu == null) {
				
				int height = 120 * dp;
				
				
				mCntsPerGrpPopupMenu = new TitlePopupMenu(mContext, LayoutParams.WRAP_CONTENT, height);
				
				mCntsPerGrpPopupMenu.setPopupGravity(Gravity.START);
				mCntsPerGrpPopupMenu.setItemOnClickListener(this);
				
				initCntsPerGrpPopupMenu();
			}
			
			xOff = -30 * dp;
			yOff = -12 * dp;
			mCntsPerGrpPopupMenu.showNearView(v, xOff, yOff);
			
			break;
		
			
		default:
			
			break;
		}
		
	}
	
	/**
	 * 分组数目选项*/
	private void initGrpCntsPopupMenu() {
		
		// Item i sits at position i - 2 and carries tag "1"; onItemClick adds 2 back. For example,
		// with mVal1Max 5 the items are 2, 3, 4, 5, and position 1 yields 3 groups.
		for (int i = 2; i <= mVal1Max; i++) {
			mGrpCntsPopupMenu.addAction(new ActionItem(mContext, "" + i, 0, "1"));
		}
	}
	
	/**
	 * 每组人数选项*/
	private void initCntsPerGrpPopupMenu() {
		
		for (int i = 2; i <= mVal2Max; i++) {
			// Same numbering as the group menu, tagged "2" so onItemClick routes the choice to the
			// per-group count.
			mCntsPerGrpPopupMenu.addAction(new ActionItem(mContext, "" + i, 0, "2"));
		}
	}

	@Override
	public void onItemClick(ActionItem item, int position) {
		String tag = item.mItemTag;
		
		
		// Tag "1" means the group-count menu; any other non-empty tag is handled as the per-group
		// menu.
		if (!StringUtils.isNull(tag)) {
			
			if (tag.equals("1")) {
				// Choosing a value also selects its mode, so no separate tap on the check button
				// is needed.
				mTotalGrpCnts = position + 2;
				
				mTotalGrpCntsTV.setText("" + mTotalGrpCnts);
				mCntsPerGrpTV.setText("");
				
				mbChecked1 = true;
				mbChecked2 = false;
				
				refreshCheckBtns();
			}
			else {
				mCntsPerGrp = position + 2;
				
				
				mTotalGrpCntsTV.setText("");
				mCntsPerGrpTV.setText("" + mCntsPerGrp);
				
				mbChecked1 = false;
				mbChecked2 = true;
				
				refreshCheckBtns();
			}
		}
	}
	
	
	/**
	 * 计算结果*/
	private void countResultInfo() {
		
		String selected;
		String val;
		
		if (mbChecked1) {
			selected = "0";
			val = "" + mTotalGrpCnts;
		}
		else {
			selected = "1";
			val = "" + mCntsPerGrp;
		}
		
		
		Map<String, String> mapVal;
		
		// Starting from the stored JSON keeps its other keys, such as val1Max and val2Max, in the
		// output; only "selected" and "val" are overwritten. For example, group mode with 3 groups
		// writes selected "0" and val "3".
		if (StringUtils.isNotNull(mResultVal)) {
			//#exist
			mapVal = StringUtils.jsonStringToMap(mResultVal);
		}
		else {
			mapVal = new HashMap<String, String>(4);
		}
		
		
		mapVal.put("selected", selected);
		mapVal.put("val", val);
		
		
		Gson gson = new Gson();
		String resultStr = gson.toJson(mapVal);
		
		// Stored back so that a later call starts from the latest JSON.
		mResultVal = resultStr;
	}
	
	
	/**取结果值*/
	public String fetchInputValue() {
		
		// Recomputed on each call, so the returned string reflects the current mode and count.
		countResultInfo();
		
		return mResultVal;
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
