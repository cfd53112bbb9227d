// Stand-in for the cloud game streaming SDK.
package com.haima.hmcp.listeners;

public interface OnReceiveMessageListener {
    void onMessage(String message);
}
