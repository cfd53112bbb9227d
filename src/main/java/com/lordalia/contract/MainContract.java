/*
 * Splits the main screen into a View, which only shows toasts and labels or ends the screen, and a
 * Presenter, which holds the stream, timer, MQTT reports, account and payment; MainActivity is the
 * View.
 */
package com.lordalia.contract;

public interface MainContract {
    interface View {
        void timeHint();

        void timeoutEnd();

        void onVideoLatency(int latency);

        void onTimerUploadNotify(int netQuality);

        void showUsableTime(int usableTime);
    }

    interface Presenter {
        void sendMQTTMessage(int type, long fps, int netQuality);

        void sendHmCloudMessage(String message);

        void resetTimer();

        void login();

        void logout(int logoutType);

        void pay(String orderId, String goodsId, String money, String desc);

        void createAccount();

        void initYSDK();

        void analysisEvent(String message);
    }
}
