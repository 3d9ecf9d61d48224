// Stand-in for MagicWindow SDK: opens the routed class with the link's parameters as string extras.
package cn.magicwindow.mlink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class MLinkIntentBuilder {
    public static void buildIntent(Map paramMap, Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        if (paramMap != null) {
            for (Object entry : paramMap.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                if (e.getKey() != null && e.getValue() != null) {
                    intent.putExtra(e.getKey().toString(), e.getValue().toString());
                }
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
