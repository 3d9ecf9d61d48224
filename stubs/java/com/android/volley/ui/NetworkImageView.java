// Stand-in for VolleyPlus com.android.volley.ui.NetworkImageView: an ImageView that shows the image of a url through an ImageLoader.
package com.android.volley.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class NetworkImageView extends ImageView {
    private String mUrl;
    private ImageLoader.ImageContainer mImageContainer;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(final String url, ImageLoader imageLoader) {
        if (mImageContainer != null && !TextUtils.equals(mImageContainer.getRequestUrl(), url)) {
            mImageContainer.cancelRequest();
        }
        mUrl = url;
        if (TextUtils.isEmpty(url)) {
            mImageContainer = null;
            return;
        }
        mImageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null && TextUtils.equals(url, mUrl)) {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
