// Stand-in for the account and payment SDK.
package com.lordalia.ysdk.api;

public interface PayCallback extends ResultCallback {
}
