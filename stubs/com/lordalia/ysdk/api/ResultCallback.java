// Stand-in for the account and payment SDK.
package com.lordalia.ysdk.api;

import android.os.Bundle;

public interface ResultCallback {
    void onSuccess(Bundle bundle);

    void onFailure(int status, String msg);
}
