// Stand-in for MagicWindow SDK: routes a deep link's key and parameters to the callback registered for the key.
package cn.magicwindow;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.magicwindow.mlink.MLinkCallback;
import cn.magicwindow.mlink.YYBCallback;

/**
 * A link names its key by its last path segment, or by its host when it has no path, and carries
 * its parameters in the query: "weact://mlink/wzd_ft_detail?param1=2&param2=15" calls the callback
 * registered for "wzd_ft_detail" with {param1=2, param2=15}. A key with no callback goes to the
 * default callback. Routes are kept for the whole process, as createAPI is called anew each time.
 */
public class MLink {
    private static final String TAG = "MLink";
    private static MLink sInstance;

    private final Map<String, MLinkCallback> mCallbacks = new HashMap<>();
    private MLinkCallback mDefaultCallback;

    private MLink() {
    }

    static synchronized MLink getInstance() {
        if (sInstance == null) {
            sInstance = new MLink();
        }
        return sInstance;
    }

    public void registerDefault(MLinkCallback callback) {
        mDefaultCallback = callback;
    }

    public void register(String key, MLinkCallback callback) {
        mCallbacks.put(key, callback);
    }

    public void router(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        String key;
        List<String> segments = uri.getPathSegments();
        if (segments != null && !segments.isEmpty()) {
            key = segments.get(segments.size() - 1);
        } else {
            key = uri.getHost();
        }
        Map<String, String> params = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        MLinkCallback callback = key != null ? mCallbacks.get(key) : null;
        if (callback == null) {
            callback = mDefaultCallback;
        }
        Log.d(TAG, "router: key:" + key + " params:" + params);
        if (callback != null) {
            callback.execute(params, uri, context);
        }
    }

    /**
     * A link kept from before the install (through the YingYongBao store) is never held here, so
     * the check always fails.
     */
    public void checkYYB(Context context, YYBCallback callback) {
        if (callback != null) {
            callback.onFailed(context);
        }
    }

    /**
     * Routes a link kept for later; none is ever kept here.
     */
    public void deferredRouter() {
    }
}
