// Stand-in for MagicWindow SDK: what a route does with a link's parameters.
package cn.magicwindow.mlink;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public interface MLinkCallback {
    void execute(Map paramMap, Uri uri, Context context);
}
