// Stand-in for the cloud game streaming SDK's video view: no stream is fetched or rendered; it keeps the stream's state.
package com.haima.hmcp.widgets;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.haima.hmcp.beans.ResolutionInfo;
import com.haima.hmcp.beans.UserInfo;
import com.haima.hmcp.enums.MessageType;
import com.haima.hmcp.listeners.OnReceiveMessageListener;
import com.haima.hmcp.listeners.OnSendMessageListener;

public class TelevisionVideoView extends View {
    private static final String TAG = "TelevisionVideoView";
    private static final int FRAME_RATE = 60, LATENCY = 40;
    private UserInfo userInfo;
    private String appName;
    private ResolutionInfo resolution;
    private OnReceiveMessageListener receiveListener;

    public TelevisionVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setConfigInfo(String configInfo) {
    }

    public void play(Bundle bundle) {
        if (userInfo == null || TextUtils.isEmpty(bundle.getString("appName")) || TextUtils.isEmpty(bundle.getString("cToken"))) return;
        appName = bundle.getString("appName");
        Log.i(TAG, "stream started: " + appName);
    }

    public void sendMessage(String message, MessageType type, OnSendMessageListener listener) {
        boolean playing = appName != null;
        if (playing) Log.i(TAG, "to cloud game " + type + ": " + message);
        new Handler(Looper.getMainLooper()).post(() -> listener.result(playing, message));
    }

    /** The cloud game's side: a message that the game sends while the stream plays. */
    public void receiveMessage(String message) {
        if (appName != null) receiveListener.onMessage(message);
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /**
     * Latency is a fixed 40 while an app name is set and 0 otherwise, whereas the SDK's view
     * reports the stream's measured latency.
     */
    public int getVideoLatency() {
        return appName == null ? 0 : LATENCY;
    }

    /**
     * Likewise a fixed 60 while playing, not the stream's actual frame rate.
     */
    public int getFrameRate() {
        return appName == null ? 0 : FRAME_RATE;
    }

    public void onSwitchResolution(int level, ResolutionInfo resolutionInfo, int rate) {
        resolution = resolutionInfo;
        Log.i(TAG, "resolution: " + resolution.name);
    }

    public void onStop() {
        appName = null;
        Log.i(TAG, "stream stopped");
    }

    public void onDestroy() {
        onStop();
    }
}
