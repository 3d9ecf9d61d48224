/*
 * Two-column picker: the left list shows level-1 entries, and the right list shows the level-2
 * entries mapped to the selected level-1 entry. The right list is hidden when that entry has none.
 * init copies the item data, records in level2TagArr which level-1 entries have children, inflates
 * both lists and wires their adapters. The click handlers and updateShowText then keep the
 * selected positions, level1ValSelected and showString in step with the adapters. Picks reach
 * OnSelectListener with type tags stripped by WEAActivityHelper.
 */
package com.privatro.weact.framework.menu;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privatro.weact.R;
import com.privatro.weact.framework.adapter.MenuTextAdapter;
import com.privatro.weact.functions.WEAActivityHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TwoLevelsMenuView extends LinearLayout implements MenuViewBaseAction {

    private static final String TAG = TwoLevelsMenuView.class.getSimpleName();

    private ListView level1ListView;
    private ListView level2ListView;
    private MenuTextAdapter level1ListViewAdapter;
    private MenuTextAdapter level2ListViewAdapter;
    private ArrayList<String> level1Items = null;
    private Map<String, List<String>> level2ItemsMap = null;
    /**
     * Shared with the level-2 adapter; it is cleared and refilled in place so notifyDataSetChanged
     * shows the new contents.
     */
    private List<String> level2Item = new ArrayList<String>();
    /**
     * Maps each level-1 title to whether it has level-2 entries; passed to the level-1 adapter and
     * read by setDefaultSelect.
     */
    private Map<String, Boolean> level2TagArr = new HashMap<String, Boolean>();
    private OnSelectListener mOnSelectListener;
    private int    level1PosSelected  = 0;
    private int    level2PosSelected  = 0;
    private String level1ValSelected;
    /**
     * Text of the current choice; it starts as "不限" and later takes the chosen level-2 entry.
     */
    private String showString = "不限";

    private boolean outValueWithLevel1;

    public interface OnSelectListener {
        public void getValue(String showText);
    }

    //--------------------------------------------------------------------------
    // 为true时，选中level2项将以“level1/level2”的形式返回。
    public void setOutValueWithLevel1(boolean flag) {outValueWithLevel1 = flag;}

    //--------------------------------------------------------------------------
    // 获取当前所选的菜单值。
    public String getLevel1ValSelected() {
        return level1ValSelected;
    }
    public int getLevel1PosSelected() {
        return level1PosSelected;
    }
    public int getLevel2PosSelected() {
        return level2PosSelected;
    }

    //--------------------------------------------------------------------------
    public ArrayList<String>          getLevel1Items() {return level1Items;}
    public Map<String, List<String>>  getLevel2ItemsMap() {return level2ItemsMap;}

    //--------------------------------------------------------------------------
    public TwoLevelsMenuView(Context context, int loction, ArrayList<String> level1Items, Map<String, List<String>> level2ItemsMap) {
        super(context);

        this.init(context, loction, level1Items, level2ItemsMap);
        // Set after init; only the level-2 click handler reads it, and it defaults to false.
        this.outValueWithLevel1 = false;
    }


    //--------------------------------------------------------------------------
    private void  prepareLevel2TagArr() {
        // Precondition: level1Items must already be set, since it is iterated directly.
        for(int i = 0; i < level1Items.size(); i++) {
            String title = level1Items.get(i);
            boolean hasLevel2;
            if(level2ItemsMap == null)
                hasLevel2 = false;
            else
                hasLevel2 = level2ItemsMap.containsKey(title);

            level2TagArr.put(title, hasLevel2);
        }
    }


    //--------------------------------------------------------------------------
    public void updateShowText(String level1val, String level2val) {
        // A null level1val leaves every selection unchanged.
        if(level1val != null) {
            //刷新level1菜单---------------------------------------------------
            for(int i = 0; i < level1Items.size(); i++) {
                if (level1Items.get(i).equals(level1val)) {
                    level1ListViewAdapter.setSelectedPosition(i);
                    // A matched entry without children leaves level2Item as it was;
                    // setDefaultSelect then hides the right list.
                    if (level2ItemsMap != null && level2ItemsMap.containsKey(level1val)) {
                        level2Item.clear();
                        level2Item.addAll(level2ItemsMap.get(level1val));
                        level2ListViewAdapter.notifyDataSetChanged();
                    }

                    level1PosSelected  = i;
                    level1ValSelected  = level1val;
                    break;
                }
            }

            //刷新level2菜单---------------------------------------------------
            for(int i = 0; i < level2Item.size(); i++) {
                // A null level2val resets level2PosSelected to 0 without moving the adapter
                // highlight. This happens only when level2Item is non-empty, because the check
                // sits inside the loop.
                if(level2val == null) {
                    level2PosSelected = 0;
                    break;
                }

                // Entries are compared with "不限" removed and level2val trimmed. For example, entry
                // "不限" matches level2val " ", and showString becomes "".
                String strLevel2 = level2Item.get(i).replace("不限", "");
                if(strLevel2.equals(level2val.trim())) {
                    level2ListViewAdapter.setSelectedPosition(i);
                    level2PosSelected = i;
                    showString = strLevel2;
                    break;
                }
            }

            // Scrolls both lists and shows or hides level 2 for the newly chosen level-1 entry.
            setDefaultSelect();
        }
    }

    //--------------------------------------------------------------------------
    private void init(Context context, int loction, ArrayList<String> lvl1Items, Map<String, List<String>> lvl2ItemsMap) {
        if(lvl1Items != null) {
            // Only the containers are copied; the strings and the level-2 lists themselves are
            // shared with the caller.
            this.level1Items = (ArrayList<String>) lvl1Items.clone();
            Log.d(TAG, "init: lvl1:" + lvl1Items.size());
        }

        if(lvl2ItemsMap != null) {
            this.level2ItemsMap = new HashMap<String, List<String>>(lvl2ItemsMap);
            Log.d(TAG, "init: lvl2:" + lvl2ItemsMap.size());
        }
        this.prepareLevel2TagArr();

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The merge layout is attached to this view, so both ListViews become its children and can
        // be found by id.
        mInflater.inflate(R.layout.two_levels_listview_merge, this, true);

        level1ListView = (ListView) findViewById(R.id.listView);
        level2ListView = (ListView) findViewById(R.id.listView2);

        // loction 1 selects the middle background and 2 the right one; any other value falls back
        // to the left one.
        if (loction == 1) {
            setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.choosearea_bg_mid, null));
        } else if (loction == 2) {
            setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.choosearea_bg_right, null));
        } else {
            setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.choosearea_bg_left, null));
        }

        // Level1 View +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        level1ListViewAdapter = new MenuTextAdapter(context, this.level1Items, level2TagArr, R.drawable.two_level_menu_item_selector, R.drawable.menu_choose_level1_item_selector);
        level1ListViewAdapter.setTextSize(17.0F);
        // level1PosSelected is still 0 here, so the first entry starts highlighted without a
        // redraw.
        level1ListViewAdapter.setSelectedPositionNoNotify(level1PosSelected);
        level1ListView.setAdapter(level1ListViewAdapter);
        level1ListViewAdapter.setOnItemClickListener(new MenuTextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.d(TAG, "level1 onItemClick: pos: " + position);

                level1PosSelected = position;
                String str = level1Items.get(position);
                level1ValSelected = str;

                // An entry with children refills and reveals the right list and reports nothing
                // yet. An entry without children hides the right list and reports its tag-stripped
                // text at once.
                if (level2ItemsMap != null && level2ItemsMap.containsKey(str)) {
                    level2Item.clear();
                    level2Item.addAll(level2ItemsMap.get(str));
                    level2ListViewAdapter.notifyDataSetChanged();
                    showLevel2();
                } else {
                    hideLevel2();
                    if (mOnSelectListener != null) {
                        str = WEAActivityHelper.getInstance().removeAllTagOfType(str);
                        mOnSelectListener.getValue(str);
                    }
                }
            }
        });


        // Level2 View ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        if (level2ItemsMap == null) {
            hideLevel2();
            this.setDefaultSelect();
        } else {
            // Needs at least one level-1 entry, because it reads position 0.
            String str = level1Items.get(level1PosSelected);
            level1ValSelected = str;
            if (level2ItemsMap.containsKey(str)) {
                level2Item.clear();
                level2Item.addAll(level2ItemsMap.get(str));
            }

            // Passes a null tag map, since level-2 entries have no children of their own.
            level2ListViewAdapter = new MenuTextAdapter(context, level2Item, null, R.drawable.choose_item_right, R.drawable.menu_choose_level2_item_selector);
            level2ListViewAdapter.setTextSize(15.0F);
            level2ListViewAdapter.setSelectedPositionNoNotify(level2PosSelected);
            level2ListView.setAdapter(level2ListViewAdapter);
            level2ListViewAdapter.setOnItemClickListener(new MenuTextAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Log.d(TAG, "level2 onItemClick: pos:" + position);
                    showString = level2Item.get(position);
                    if (mOnSelectListener != null) {
                        showString = WEAActivityHelper.getInstance().removeAllTagOfType(showString);
                        if(outValueWithLevel1) {
                            // For example, level-1 "A" and level-2 "B" produce "A/B". Without the
                            // flag only "B" is reported.
                            String outStr = String.format("%s/%s", level1ValSelected, showString);
                            mOnSelectListener.getValue(outStr);
                        }
                        else
                            mOnSelectListener.getValue(showString);
                    }
                }
            });

            // 设置默认值 ++++++++++++++++++++++++++++
            if (level2PosSelected < level2Item.size())
                showString = level2Item.get(level2PosSelected);

            if (showString.contains("不限"))
                showString = showString.replace("不限", "");

            this.setDefaultSelect();
        }
    }

    //--------------------------------------------------------------------------
    public void setDefaultSelect() {
        // Scrolls to the stored positions and decides the right list's visibility from the current
        // level-1 entry.
        level1ListView.setSelection(level1PosSelected);
        if (level2ListView != null) {
            // Unboxing relies on the current level-1 title being a key, which prepareLevel2TagArr
            // ensures for every entry of level1Items.
            boolean flag = level2TagArr.get(level1Items.get(level1PosSelected)).booleanValue();
            if (flag) {
                showLevel2();
                level2ListView.setSelection(level2PosSelected);
            } else {
                hideLevel2();
            }
        }
    }

    //--------------------------------------------------------------------------
    public String getShowText() {
        return showString;
    }

    //--------------------------------------------------------------------------
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    /**
     * show and hide do nothing in this view.
     */
    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }


    /**
     * Changes visibility only when needed; hideLevel2 uses GONE, so the hidden list takes no
     * layout space.
     */
    public void showLevel2() {
        if (level2ListView.getVisibility() != View.VISIBLE)
            level2ListView.setVisibility(View.VISIBLE);
    }

    public void hideLevel2() {
        if (level2ListView.getVisibility() == View.VISIBLE)
            level2ListView.setVisibility(View.GONE);
    }

}
