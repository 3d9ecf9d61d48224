// Stand-in for Banner 1.4: loads one banner image (a path or url) into the view the banner gives.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
