/*
 * Plugs the banner widget's image loading into the app's shared Volley image loader. Each path
 * object becomes a URL string that is fetched into the ImageView, with banner_default_01 shown
 * while loading and on error.
 */
package com.privatro.weact.common.network.utils;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.cache.SimpleImageLoader;
import com.privatro.weact.R;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.youth.banner.loader.ImageLoader;

public class WEABannerImgLoader extends ImageLoader {
    @Override public void displayImage(Context context, Object path, ImageView imageView) {
        SimpleImageLoader imageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        String url = path.toString();
        if(url != null)
            imageLoader.get(url, com.android.volley.toolbox.ImageLoader.getImageListener(imageView,
                                                    R.drawable.banner_default_01, R.drawable.banner_default_01));
    }
}
