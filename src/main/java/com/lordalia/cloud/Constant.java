/*
 * Streaming credentials and ids as public mutable statics; a test blanks BID to force init
 * failure.
 */
package com.lordalia.cloud;

/**
 * 云游戏推流配置
 */
public class Constant {
    public static String BID = "lordalia";
    public static String ACCESS_KEY = "lordalia-access-key";
    public static String USER_ID = "lordalia-user";
    public static String USER_TOKEN = "lordalia-token";
    public static String config = "";
    public static String mExtraID = "";

    public static String getBid() {
        return BID;
    }

    public static String getAccessKey() {
        return ACCESS_KEY;
    }
}
