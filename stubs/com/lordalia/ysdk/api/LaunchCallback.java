// Stand-in for the account and payment SDK.
package com.lordalia.ysdk.api;

import android.os.Bundle;

public interface LaunchCallback {
    void onComplete(boolean isChannelEnable);

    void onLogoutSuccess(Bundle args);

    void onLogoutFailure(int status, String msg);
}
