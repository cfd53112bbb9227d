// Stand-in for the account and payment SDK: no sign-in or billing service is reached; it signs in guests and takes no payment.
package com.lordalia.ysdk.api;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.lordalia.ysdk.model.GameAccount;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class YTSSDK {
    private static final String TAG = "YTSSDK";
    private static YTSSDK instance = new YTSSDK();
    private boolean launched;
    private String userName;
    private LaunchCallback launchCallback;
    private ResultCallback exitListener;
    private GameAccount gameAccount;

    public static YTSSDK getInstance() {
        return instance;
    }

    public void launch(Activity activity, LaunchCallback callback) {
        launchCallback = callback;
        launched = true;
        callback.onComplete(true);
    }

    public void setOnExitListener(ResultCallback listener) {
        exitListener = listener;
    }

    public void login(ResultCallback callback) {
        if (!launched) {
            callback.onFailure(-1, "SDK not launched");
            return;
        }
        int uuidInt = new Random().nextInt(1_000_000);
        userName = "guest" + uuidInt;
        Bundle bundle = new Bundle();
        bundle.putInt("loginType", 0);
        bundle.putString("userName", userName);
        bundle.putString("accessToken", UUID.randomUUID().toString());
        bundle.putInt("vMacNum", 0);
        bundle.putInt("uuidInt", uuidInt);
        callback.onSuccess(bundle);
    }

    public void logout() {
        if (userName == null) {
            launchCallback.onLogoutFailure(-1, "not signed in");
            return;
        }
        userName = null;
        launchCallback.onLogoutSuccess(new Bundle());
    }

    public void exit() {
        launched = false;
        userName = null;
        exitListener.onSuccess(new Bundle());
    }

    public void pay(Map<String, String> order, PayCallback callback) {
        callback.onFailure(-2, "not paid");
    }

    public void roleCreate(GameAccount account) {
        setGameAccount(account);
    }

    public void setGameAccount(GameAccount account) {
        gameAccount = account;
        Log.i(TAG, "game account: " + gameAccount);
    }
}
