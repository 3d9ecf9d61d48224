/*
 * Full-screen image viewer that reads a list of URLs and a starting index from the launching
 * intent and pages through them in a HackyViewPager. A "current/total" label follows the selected
 * page. Each page is an ImageView with a PhotoViewAttacher for zooming, filled by Universal Image
 * Loader, and a tap on or beside the picture closes the screen. The adapter keeps each page's
 * attacher in the view's tag, so destroyItem can cancel the pending load and release the attacher
 * once the page leaves the pager.
 */
package com.privatro.weact.othershelper;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.privatro.weact.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 多图浏览：左右滑动，可缩放，点击关闭。Extras: "image_urls" (the pictures) and "image_index" (the
 * one shown first).
 */
public class ImagePagerActivity extends FragmentActivity {
    private static final String TAG = ImagePagerActivity.class.getSimpleName();

    private HackyViewPager mPager;
    private TextView mIndicatorTV;
    private ArrayList<String> mUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_detail_pager);

        mUrls = getIntent().getStringArrayListExtra("image_urls");
        // A missing extra becomes an empty list, so the pager gets no pages instead of failing on
        // a null list.
        if (mUrls == null) {
            mUrls = new ArrayList<>();
        }
        int index = getIntent().getIntExtra("image_index", 0);

        mIndicatorTV = (TextView) findViewById(R.id.image_pager_indicator);
        mPager = (HackyViewPager) findViewById(R.id.image_pager);
        mPager.setAdapter(new ImagePagerAdapter());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // An index outside the list is ignored, and the pager stays on the first page.
        if (index >= 0 && index < mUrls.size()) {
            mPager.setCurrentItem(index);
        }
        // Sets the label for the starting page, including index 0, where no page change takes
        // place.
        showIndicator(mPager.getCurrentItem());
    }

    private void showIndicator(int position) {
        // Positions are 0-based: position 0 of 5 images shows "1/5".
        mIndicatorTV.setText((position + 1) + "/" + mUrls.size());
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView that instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
            // Stored so destroyItem can find the attacher and clean it up.
            imageView.setTag(attacher);
            attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    finish();
                }

                @Override
                public void onOutsidePhotoTap() {
                    finish();
                }
            });

            String url = mUrls.get(position);
            // local pictures (drafts) have a plain path
            if (url != null && url.startsWith("/")) {
                url = "file://" + url;
            }
            ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage) {
                    // The picture arrives after the attacher was created, so the attacher
                    // refreshes its zoom matrix for the new drawable.
                    attacher.update();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ((ImageView) view).setImageResource(R.drawable.de_pic_default_error);
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Cancelling the pending display keeps a download that finishes later from being set
            // on a page that was already removed.
            ImageLoader.getInstance().cancelDisplayTask((ImageView) object);
            Object tag = ((View) object).getTag();
            if (tag instanceof PhotoViewAttacher) {
                ((PhotoViewAttacher) tag).cleanup();
            }
        }
    }
}
