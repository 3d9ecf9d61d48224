/*
 * Inflates a generic top bar with a back button, a title and three right-hand buttons, and exposes
 * them through getters and text setters. The back button closes the host Activity only after the
 * host calls registerListener, which the constructors never call. setParent must supply the
 * Activity before any back click.
 */
package com.privatro.weact.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatro.weact.R;

public class TopActionBar extends RelativeLayout {

  private Activity parent;

  private Button btn_back;
  private TextView text;
  private Button btn_right;
  private Button btn_right2;
  private Button btn_right3;

  public TopActionBar(Context context) {
    // Delegates with null attributes so both construction paths inflate the layout.
    this(context, null);
  }

  public TopActionBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.top_actionbar_view, this,
        true);
    if (!isInEditMode()) {
      initView();
    }
  }

  private void initView() {
    btn_back = (Button) findViewById(R.id.top_btn_back);
    text = (TextView) findViewById(R.id.top_text);
    btn_right = (Button) findViewById(R.id.top_btn_right);
    btn_right2 = (Button) findViewById(R.id.top_btn_right2);
    btn_right3 = (Button) findViewById(R.id.top_btn_right3);
  }

  /**
   * Must be called by the host, and setParent must have run first; otherwise parent is null and a
   * back click throws NullPointerException.
   */
  public void registerListener() {
    btn_back.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        parent.finish();
      }
    });
  }

  /**
   * Text is loaded through the given context, so resId must be a string resource.
   */
  public void setText(Context context, int resId) {
    text.setText(context.getString(resId));
  }

  public void setParent(Activity parent) {
    this.parent = parent;
  }

  public Button getBtn_back() {
    return btn_back;
  }

  public Button getBtn_right() {
    return btn_right;
  }

  /**
   * Sets only the label of the first right button; the host attaches its click handling through
   * getBtn_right.
   */
  public void setBtnRightText(Context context, int resId) {
    btn_right.setText(context.getString(resId));
  }

  public Button getBtn_right2() {
    return btn_right2;
  }

  public void setBtnRight2Text(Context context, int resId) {
    btn_right2.setText(context.getString(resId));
  }

  public Button getBtn_right3() {
    return btn_right3;
  }
}
