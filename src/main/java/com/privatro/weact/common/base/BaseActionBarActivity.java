package com.privatro.weact.common.base;

/**
 * Base of the screens with an action bar. It is a BaseImgAppCompatActivity, so any of them can
 * take photos or pick images through WEAActivityHelper.
 */
public class BaseActionBarActivity extends BaseImgAppCompatActivity {
}
