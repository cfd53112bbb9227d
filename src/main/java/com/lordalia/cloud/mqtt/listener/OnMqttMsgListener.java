/*
 * Receives MQTTClient's server messages and lost-connection notices, always on the main thread.
 */
package com.lordalia.cloud.mqtt.listener;

public interface OnMqttMsgListener {
    void onMessageArrived(String topic, String message);

    void onConnectLost(Throwable cause);
}
