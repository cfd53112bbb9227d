// Stand-in for the account and payment SDK: the app's channel, from the asset file "channel".
package com.lordalia.ysdk.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ChannelUtils {
    public static String getChannelWithAsset(Context context) {
        try (InputStream in = context.getAssets().open("channel")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }
}
