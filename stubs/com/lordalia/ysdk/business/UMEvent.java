// Stand-in for the analytics SDK: each event is logged, none is sent.
package com.lordalia.ysdk.business;

import android.content.Context;
import android.util.Log;

public class UMEvent {
    public static void onEvent(Context context, String event) {
        Log.i("UMEvent", event);
    }

    public static void onEvent(Context context, String event, String label) {
        Log.i("UMEvent", event + ": " + label);
    }
}
