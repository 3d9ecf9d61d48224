/*
 * Shows a grid of activity categories and opens a listing screen when a category is tapped.
 * newInstance copies the caller's items and column count into a new fragment. onSaveInstanceState
 * stores both in the bundle, and onCreate reads them back when the fragment is recreated, so the
 * grid keeps its content. onCreateView inflates the grid once and reuses it. Each click combines
 * the selected city and the category title into intent extras for either the full type list or the
 * type-filtered list.
 */
package com.privatro.weact.functions.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.privatro.weact.MainActivity;
import com.privatro.weact.R;
import com.privatro.weact.functions.adapter.PubCategoryGridAdapter;
import com.privatro.weact.functions.bo.GridCategoryItem;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.ui.activity.PubActTypeFilteredActivity;
import com.privatro.weact.functions.ui.activity.WEAActTypesFullShowActivity;

import java.lang.reflect.Field;

/** 发布活动用的类别Grid, ActTypes*/
public class PubActCategoryGridFragment extends Fragment {

    private final static String TAG = PubActCategoryGridFragment.class.getSimpleName();

    private View mFrgmtView;
    private GridView mGridView;
    private PubCategoryGridAdapter mGridAdapter;

    private ActivityMgrIntf mActMgr;

    /**
     * Column count passed to setNumColumns; newInstance overrides it, and onCreate falls back to 4
     * when a saved state lacks the "cols" key.
     */
    private int mCols = 4; // 列数定义
    /**
     * Starts as an empty array, so a fragment created with a null or empty item array shows an
     * empty grid instead of failing on null; click handling indexes this array by grid position.
     */
    GridCategoryItem[] gridItems = new GridCategoryItem[]{};

    public static PubActCategoryGridFragment newInstance(
            GridCategoryItem[] gridItems, int cols) {
        Log.d(TAG, "newInstance: cols:" + cols);
        PubActCategoryGridFragment gf = new PubActCategoryGridFragment();
        // Elements are copied one by one into a new array of the same length, so reassigning slots
        // in the caller's array later does not change this grid; a null or empty argument leaves
        // the empty default.
        if (gridItems != null && gridItems.length > 0) {
            int size = gridItems.length;
            gf.gridItems = new GridCategoryItem[size];
            for (int i = 0; i < size; i ++) {
                gf.gridItems[i] = gridItems[i];
            }
        }
        gf.mCols = cols;

        return gf;
    }

    /* restore saved data */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Grid Items
            if (savedInstanceState.containsKey("PubActCategoryGridFragment:GridItems")) {
                Parcelable[] parcelables=
                        savedInstanceState.getParcelableArray("PubActCategoryGridFragment:GridItems");
                // An absent or empty saved array keeps the current items instead of replacing them
                // with nothing.
                if (parcelables != null && parcelables.length > 0) {
                    if (gridItems != null) {
                        gridItems = null;
                    }
                    int count = parcelables.length;
                    gridItems = new GridCategoryItem[count];
                    for (int i = 0; i < count; i ++) {
                        // Each element is cast back from Parcelable, which relies on
                        // onSaveInstanceState having stored GridCategoryItem objects under the
                        // same key.
                        gridItems[i] = (GridCategoryItem) parcelables[i];
                    }
                }
            }
            // columns count
            if (savedInstanceState.containsKey("cols")) {
                mCols = savedInstanceState.getInt("cols");
            } else {
                mCols = 4;
            }
        }

        // onGridItemClick also creates the manager lazily, because onDestroy clears it.
        if (mActMgr == null) {
            mActMgr = new ActivityMgrImpl();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: ");
        outState.putParcelableArray("PubActCategoryGridFragment:GridItems",
                gridItems);
        outState.putInt("cols", mCols);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            return null;
        }
        // 重用
        if (mFrgmtView == null) {
            mFrgmtView = inflater.inflate(R.layout.pub_act_header_categories_grd,
                    container, false);

            mGridView = (GridView) mFrgmtView.findViewById(R.id.pub_act_header_categories_grv);
            // The adapter is built only on the first inflation, from gridItems as they are at that
            // moment; a reused view keeps that adapter.
            mGridAdapter = new PubCategoryGridAdapter(getActivity(), gridItems);
            if (mGridView != null) {
                mGridView.setNumColumns(mCols);
                mGridView.setAdapter(mGridAdapter);
                // set the item click listener
                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int pos, long id) {
                        onGridItemClick((GridView)parent, view, pos, id);
                    }
                });
            }

        }

        if (mFrgmtView != null) {
            // The kept view may still belong to the container from an earlier onCreateView, and a
            // View that already has a parent cannot be added to another one, so it is detached
            // before being returned.
            ViewGroup parent = (ViewGroup) mFrgmtView.getParent();
            if (parent != null) {
                parent.removeView(mFrgmtView);
            }
        }

        return mFrgmtView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mActMgr = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Sets the private mChildFragmentManager field declared in the support Fragment class
            // to null through reflection; if the library has no field by that name or denies
            // access, the checked exception is rethrown as a RuntimeException from onDetach.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");

            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }


    private void onGridItemClick(GridView g, View view, int pos, long id) {
        // pos comes straight from the grid, whose adapter was built from this array, so it is used
        // as an index without a bounds check; an item with an empty title makes the click do
        // nothing.
        String itemName = gridItems[pos].getTitle();
        if (! TextUtils.isEmpty(itemName)) {
            // common and CityName Parameter
            String provCity = null;
            if (getActivity() instanceof MainActivity) {
                provCity
                        = ((MainActivity)getActivity()).getCitySelected();
            }
            // Used when the host is not MainActivity or has no city selected, so the CityName
            // extra is never null.
            if (provCity == null) {
                provCity = "上海市";
            }

            // 全部分类
            if (itemName.equals("全部分类")) {
                Intent intent = new Intent();
                intent.putExtra("CityName", provCity);
                intent.setClass(getActivity(), WEAActTypesFullShowActivity.class);
                startActivity(intent);
            } else {
                // 特定类别
                // 调用通用显示
                Intent intent = new Intent();
                intent.putExtra("CityName", provCity);

                String typeVal = gridItems[pos].getTitle();
                // 先考虑是否属于下级类型，找到父类名称成对使用
                if (mActMgr == null) {
                    mActMgr = new ActivityMgrImpl();
                }
                if (mActMgr != null) {
                    String temp = mActMgr.findActTypeParentNameBySubName(typeVal);
                    // A subcategory is sent as "parent/child". If the manager returns parent "A"
                    // for title "B", entityValue becomes "A/B"; an empty result, or a parent equal
                    // to the title itself, leaves just "B".
                    if (!TextUtils.isEmpty(temp) && !temp.equals(typeVal) ) {
                        typeVal = temp + "/" + typeVal; // 拼接成对的类型名称进行查找
                    }
                }
                intent.putExtra("entityValue", typeVal);
                intent.setClass(getActivity(), PubActTypeFilteredActivity.class);
                startActivity(intent);
            }
        }
    }

}
