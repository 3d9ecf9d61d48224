// Stand-in for Fabric SDK: a service started through Fabric.with.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected abstract void onStart(Context context);
}
