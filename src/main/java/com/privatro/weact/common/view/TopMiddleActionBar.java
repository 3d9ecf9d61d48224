/*
 * Header bar view that inflates a layout holding a back image, a centred title and two right-hand
 * text buttons, then caches those children so callers can set text, show or hide the second button
 * and recolour the bar. The two-argument constructor inflates the layout and, outside the layout
 * editor, runs initView to fill the fields. Setters called before that lookup find null fields.
 */
package com.privatro.weact.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.utils.StringUtils;

/**
 * 顶部标题栏控件
 *
 */
public class TopMiddleActionBar extends RelativeLayout
{

    /**
     * Root of the inflated layout; setBarBackground does nothing while it is null.
     */
    private RelativeLayout barRlyt;
    
    private ImageView btnBack;// 返回按钮
    
    private TextView btn_right, btnRight2;

    private TextView titleTv;// 标题

    public TopMiddleActionBar(Context context)
    {
        super(context);
    }

    public TopMiddleActionBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Attaches the layout to this view (attachToRoot true), so findViewById in initView
        // searches the inflated children.
        LayoutInflater.from(context).inflate(R.layout.top_actionbar_middle_view, this, true);
        if (!isInEditMode()) // 在编辑模式下就不需要执行内部的语句 
        {
            initView();
        }
    }

    private void initView()
    {
        barRlyt = (RelativeLayout) findViewById(R.id.top_middle_rlyt);
    	
        btnBack = (ImageView) findViewById(R.id.top_home_btn);
        titleTv = (TextView) findViewById(R.id.top_title_tv);
        
        btn_right = (TextView) findViewById(R.id.top_btn_right);
        btnRight2 = (TextView) findViewById(R.id.top_btn_right2);
    }

    /**
     * 设置标题
     * 
     * @param title
     *            需要设置的标题
     */
    public void setTitle(String title)
    {
        // Guard keeps setTitle harmless when initView has not run, as in edit mode or with the
        // one-argument constructor.
        if (titleTv != null)
        {
            titleTv.setText(title);
        }
    }

    public ImageView getBtnBack()
    {
        return btnBack;
    }

    public TextView getTitleTv()
    {
        return titleTv;
    }

    public TextView getBtn_right()
    {
        return btn_right;
    }

    public void setBtnRightText(Context context,int textid)
    {
    	btn_right.setText(context.getString(textid));
    }
    
    public void showBtnRight2(boolean bShow)
    {
    	// GONE rather than INVISIBLE, so the hidden button takes no space in the bar.
    	if(bShow)
    	{
    		btnRight2.setVisibility(View.VISIBLE);
    	}
    	else 
    	{
    		btnRight2.setVisibility(View.GONE);
		}
    }
    
    public TextView getBtnRight2()
    {
        return btnRight2;
    }
    
    public void setBtnRight2Text(Context context,int textid)
    {
    	btnRight2.setText(context.getString(textid));
    }
    
    /**
     * 设置标题栏背景
     * @param textColor int
     * @param backColors String. "#0195ff"
     */
    public void setBarBackground(int textColor, String backColors) 
    {
    	if(null != barRlyt) {
    		
    		// 更新字色
    		titleTv.setTextColor(textColor);
    		// Only the two buttons are null-checked; all three text views take the same colour.
    		if(null != btn_right) {
    			btn_right.setTextColor(textColor);
    		}

    		if(null != btnRight2) {
    			btnRight2.setTextColor(textColor);
    		}
    		
    		// 更新背景色
    		if(StringUtils.isNull(backColors)) {
    			// Default use #0195ff
    			barRlyt.setBackgroundColor(Color.parseColor("#0195ff"));
    		} else {
    			// Color.parseColor takes forms like "#0195ff" and throws IllegalArgumentException
    			// for text it cannot parse; a value StringUtils.isNull reports as null falls back
    			// to #0195ff above.
    			barRlyt.setBackgroundColor(Color.parseColor(backColors));
    		}
    	}
    }
}
