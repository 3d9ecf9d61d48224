// Stand-in for yancy ImageSelector: loads one local picture into a cell of the picker.
package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
