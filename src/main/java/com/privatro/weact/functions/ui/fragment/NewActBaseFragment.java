/*
 * Minimal fragment base holding a public content string that is empty by default, with no
 * behaviour of its own.
 */
package com.privatro.weact.functions.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class NewActBaseFragment extends Fragment {

    private static final String TAG = NewActBaseFragment.class.getSimpleName();
    public String mContent = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
