// Stand-in for the account and payment SDK.
package com.lordalia.ysdk.constant;

import android.content.Context;

public class ApiConstant {
    public static String getAppid(Context context) {
        return context.getPackageName();
    }
}
