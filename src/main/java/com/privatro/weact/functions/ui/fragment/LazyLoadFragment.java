/*
 * Abstract fragment that defers loadData until the view exists and the fragment is visible to the
 * user. Subclasses supply initView, which must assign mFrgmtView, and initListener. Visibility
 * arrives through setUserVisibleHint, which can fire before the view exists; onActivityCreated
 * covers that case by loading if the hint is already true. loadData can run more than once,
 * because every visible hint after view creation calls it.
 */
package com.privatro.weact.functions.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyLoadFragment extends Fragment {
    private static final String TAG = LazyLoadFragment.class.getSimpleName();
    protected View mFrgmtView;
    /**
     * Set only after initView returns, so that onVisible never loads into an uninflated view.
     */
    protected boolean mbViewCreated;
    protected boolean mbLoadDataCompleted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);

        mbViewCreated = false;
        mbLoadDataCompleted = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        if (container == null) {
            return null;
        }

        initView(inflater, container);
        mbViewCreated = true;
        initListener();
        return mFrgmtView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint: visible:" + isVisibleToUser);
        if (isVisibleToUser) {
            onVisible();
        }else {
            onInvisible();
        }
    }

    private void onVisible() {
        Log.d(TAG, "onVisible: ");
        if (mbViewCreated)
            loadData();
    }

    private void onInvisible() {
        Log.d(TAG, "onInvisible: ");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Handles a fragment that became visible before its view was created, since onVisible
        // skipped loading then.
        if(getUserVisibleHint())
            loadData();
    }

    /**
     * The base only sets the completion flag; subclasses override it to load.
     */
    public void loadData() {
        mbLoadDataCompleted = true;
    }

    public abstract void initView(LayoutInflater inflater, ViewGroup container);
    public abstract void initListener();

}
