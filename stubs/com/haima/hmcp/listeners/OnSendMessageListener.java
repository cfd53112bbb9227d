// Stand-in for the cloud game streaming SDK.
package com.haima.hmcp.listeners;

public interface OnSendMessageListener {
    void result(boolean success, String message);
}
