/*
 * Hosts a grid of ad items with a configurable column count and opens a full image view when a
 * cell is tapped. newInstance sets the items and column count, and onCreate replaces them with any
 * values saved by onSaveInstanceState. onCreateView builds the grid once, with a PubAdsGridAdapter
 * over the same array that the click handler indexes. The inflated view is cached across view
 * recreation, and onDetach clears the support Fragment's child manager through reflection.
 */
package com.privatro.weact.functions.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.privatro.weact.R;
import com.privatro.weact.framework.ui.activity.WEAShowDetailImageActivity;
import com.privatro.weact.functions.adapter.PubAdsGridAdapter;
import com.privatro.weact.functions.bo.GridAdsItem;

import java.lang.reflect.Field;

public class WEAAdsGridFragment extends Fragment {
    private static final String TAG = WEAAdsGridFragment.class.getSimpleName();

    /* UI模块相关变量 */
    private View mFrgmtView;
    private GridView mGridView;
    private PubAdsGridAdapter mGridAdapter;

    private int mCols = 2;
    /**
     * Starts as an empty array, and every later assignment stores a new array, so the adapter and
     * the save step never get null from this field.
     */
    GridAdsItem[] gridItems = new GridAdsItem[0];

    /* Fragment必须使用该方法创建实例 */
    public static WEAAdsGridFragment newInstance(GridAdsItem[] gridItems,
                                               int cols) {
        // Copies the element references into a new array, so later changes to the caller's array
        // don't reach the grid; a null or empty input keeps the empty default. The column count is
        // stored as given, without a check.
        WEAAdsGridFragment gf = new WEAAdsGridFragment();
        if (gridItems != null && gridItems.length > 0) {
            int num = gridItems.length;
            gf.gridItems = new GridAdsItem[num];
            for (int index = 0; index < num; index++) {
                gf.gridItems[index] = gridItems[index];
            }
        }
        gf.mCols = cols;
        return gf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* 读取保存在Bundle里的页面数据 */
        if (savedInstanceState != null) {
            // A saved array replaces the items only when it has at least one element; a missing or
            // empty one keeps what newInstance set.
            if (savedInstanceState.containsKey("WEAAdsGridFragment:GridItems")) {
                Parcelable[] gridParcelableItems = savedInstanceState.getParcelableArray("WEAAdsGridFragment:GridItems");
                if (gridParcelableItems != null && gridParcelableItems.length > 0) {
                    if (gridItems != null) {
                        gridItems = null;
                    }
                    int num = gridParcelableItems.length;
                    gridItems = new GridAdsItem[num];
                    for (int index = 0; index < num; index++) {
                        // The array was saved from GridAdsItem elements, so each cast restores the
                        // same type.
                        gridItems[index] = (GridAdsItem) gridParcelableItems[index];
                    }
                }
            }
            // Without a saved count the column count falls back to 2, not to the value passed to
            // newInstance.
            if (savedInstanceState.containsKey("cols")) {
                mCols = savedInstanceState.getInt("cols");
            } else {
                mCols = 2;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: ");

        /* 将当前页面中的数据缓存入Bundle */
        outState.putParcelableArray("WEAAdsGridFragment:GridItems", gridItems);
        outState.putInt("cols", mCols);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call; later calls return the same view,
        // so the grid, adapter and listener keep their state.
        if (mFrgmtView == null) {
            Log.d(TAG, "onCreateView: mFrgmtView is null");
            mFrgmtView = inflater.inflate(R.layout.pub_act_header_ads_grd, container, false);
            mGridView = (GridView) mFrgmtView.findViewById(R.id.pub_act_header_ads_grv);
            mGridAdapter = new PubAdsGridAdapter(getActivity(), gridItems);
            if (mGridView != null) {
                mGridView.setNumColumns(mCols);
                mGridView.setAdapter(mGridAdapter);
                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        onGridItemClick((GridView) parent, view, position, id);
                    }
                });
            }
        }

        if (mFrgmtView != null) {
            // A cached view may still sit in the container it was first added to, and Android does
            // not allow adding a view that already has a parent, so it is removed there first.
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
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the support Fragment's private mChildFragmentManager field to null after
            // detaching; if the field is absent or inaccessible, the reflection error is rethrown
            // unchecked and detaching crashes.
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

    private void onGridItemClick(GridView g,
                                  View v, int position, long id) {

        Intent intent = new Intent(getActivity(), WEAShowDetailImageActivity.class);
        intent.putExtra("bSave", true);
        intent.putExtra("bShowCaption", true);
        // Position indexes gridItems directly, which is the array the adapter was built on, and
        // the caption is the item title.
        intent.putExtra("caption", gridItems[position].getTitle());
        // Unlike the grid cell, which loads a thumbnail, the detail view gets the path built from
        // the full item name.
        String imgUrl = "http://files.example:8000/img/" + gridItems[position].getImgUrl() + "/" + gridItems[position].getName();
        intent.putExtra("imgUrl", imgUrl);
        getActivity().startActivity(intent);

    }
}
