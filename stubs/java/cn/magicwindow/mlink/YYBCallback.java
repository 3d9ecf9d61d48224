// Stand-in for MagicWindow SDK: result of the check for a link kept by the YingYongBao store.
package cn.magicwindow.mlink;

import android.content.Context;

public interface YYBCallback {
    void onFailed(Context context);

    void onSuccess();
}
