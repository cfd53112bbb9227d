// Stand-in for the cloud game streaming SDK's manager: no streaming service is reached.
package com.haima.hmcp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.haima.hmcp.beans.ResolutionInfo;
import com.haima.hmcp.listeners.OnInitCallBackListener;

import java.util.Arrays;
import java.util.List;

public class HmcpManager {
    public static final String ACCESS_KEY_ID = "accessKeyId";
    public static final String CHANNEL_ID = "channelId";
    public static boolean INIT_SUCCESS;
    private static final HmcpManager INSTANCE = new HmcpManager();
    private final List<ResolutionInfo> resolutions = Arrays.asList(
            new ResolutionInfo("1080p"), new ResolutionInfo("720p"), new ResolutionInfo("480p"));

    public static HmcpManager getInstance() {
        return INSTANCE;
    }

    public void init(Bundle bundle, Context context, OnInitCallBackListener listener) {
        boolean valid = !TextUtils.isEmpty(bundle.getString(ACCESS_KEY_ID)) && !TextUtils.isEmpty(bundle.getString(CHANNEL_ID));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!valid) {
                listener.fail("access key id or channel id missing");
                return;
            }
            INIT_SUCCESS = true;
            listener.success();
        });
    }

    public List<ResolutionInfo> getResolutionDatas() {
        return resolutions;
    }
}
