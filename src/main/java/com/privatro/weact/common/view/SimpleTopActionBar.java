/*
 * Inflates a simple top bar with a back button, one item button, a title and a menu-button
 * container. The host sets the title, reads the views through getters and may hide the menu
 * container. Both constructors inflate the same layout, and lookups are skipped in layout preview.
 */
package com.privatro.weact.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatro.weact.R;

public class SimpleTopActionBar extends RelativeLayout {

  private static final String TAG = SimpleTopActionBar.class.getSimpleName();

  private Activity parent;

  private ImageView btnBack;
  private ImageView btnItem;
  private LinearLayout menuBtnLlyt;
  private TextView titleTv;

  public SimpleTopActionBar(Context context) {
    // Delegates with null attributes, so a bar built in code is laid out the same way as one from
    // XML.
    this(context, null);
  }

  public SimpleTopActionBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.simple_top_actionbar_view,
      this, true);
    if (!isInEditMode()) {
      initView();
      registerListener();
    }
  }

  private void initView() {
    btnBack = (ImageView)findViewById(R.id.simple_top_home_btn);
    btnItem = (ImageView)findViewById(R.id.simple_top_item_btn);
    titleTv = (TextView)findViewById(R.id.simple_top_title_tv);
    menuBtnLlyt = (LinearLayout)findViewById(R.id.simple_top_action_menu_btn_llyt);
  }

  private void registerListener() {
  }

  public void setParent(Activity parent) {
    this.parent = parent;
  }

  /**
   * Does nothing when titleTv is null, as it is in edit mode.
   */
  public void setTitle(String title) {
    if( titleTv != null) {
      titleTv.setText(title);
    }
  }

  public ImageView getBtnBack() {
    return btnBack;
  }

  public ImageView getBtnItem() {
    return btnItem;
  }

  public TextView getTitleTv() {
    return titleTv;
  }

  public LinearLayout getMenuBtnLlyt() {
    return menuBtnLlyt;
  }

  /**
   * Replaces only the stored reference, so hideMenuBtn afterwards hides the supplied layout, not
   * the inflated one.
   */
  public void setMenuBtnLlyt(LinearLayout menuBtnLlyt) {
    this.menuBtnLlyt = menuBtnLlyt;
  }

  /**
   * GONE also frees the container's space, and a null container is ignored.
   */
  public void hideMenuBtn() {
    if ( menuBtnLlyt != null ) {
      menuBtnLlyt.setVisibility(View.GONE);
    }
  }
}
