// Stand-in for MagicWindow SDK: the settings handed to MagicWindowSDK.initSDK.
package cn.magicwindow;

import android.content.Context;

public class MWConfiguration {
    private boolean debugModel;

    public MWConfiguration(Context context) {
    }

    public MWConfiguration setDebugModel(boolean debugModel) {
        this.debugModel = debugModel;
        return this;
    }
}
