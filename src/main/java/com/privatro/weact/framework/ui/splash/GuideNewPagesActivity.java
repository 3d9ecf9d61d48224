/*
 * Shows swipeable guide pages, one centred text page for each string in the guide_pages array
 * resource. A click on the start button opens LoginActivity and closes the guide. The page count
 * comes straight from that array, so adding a string adds a page.
 */
package com.privatro.weact.framework.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.common.base.BaseActivity;
import com.privatro.weact.user.ui.activity.LoginActivity;

/**
 * 新功能引导页: 首次启动和升级后由SplashActivity打开, 翻看各页后进入登录页.
 */
public class GuideNewPagesActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_new_pages);

        // Declared final because the anonymous adapter below reads it; the array length fixes
        // getCount.
        final String[] pages = getResources().getStringArray(R.array.guide_pages);
        ViewPager viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key object, so a page
                // matches its key only when they are the same instance.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new TextView is built each time a page is instantiated; pages the pager has
                // dropped are not reused.
                TextView page = new TextView(GuideNewPagesActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(20);
                page.setText(pages[position]);
                // The view must be added to the container before it is returned, or the pager has
                // nothing to show for that position.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Undoes instantiateItem; the key object is the view that was added there.
                container.removeView((View) object);
            }
        });
    }

    /**
     * Only the guide_start_btn id is acted on; a click from any other view does nothing.
     */
    public void doClick(View v) {
        if (v.getId() == R.id.guide_start_btn) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            // Finishing the guide takes it off the back stack, so Back from the login screen does
            // not return to the guide.
            finish();
        }
    }
}
