package com.privatro.weact.common.network.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.privatro.weact.R;
import com.yancy.imageselector.ImageLoader;

/**
 * Loads the pictures of the image selector (local paths) with Glide. The same default drawable
 * shows while loading and on error.
 */
public class GlideLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        Glide.with(context)
                .load(path)
                .placeholder(R.drawable.act_pt_default_pic_01)
                .error(R.drawable.act_pt_default_pic_01)
                .centerCrop()
                .into(imageView);
    }
}
