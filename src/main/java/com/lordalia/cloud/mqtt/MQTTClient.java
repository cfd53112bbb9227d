/*
 * Keeps one lazily built MQTT connection. The constructor connects, then subscribes to the server
 * topic, waiting for each step. Arriving messages are decoded as UTF-8 and reposted to the main
 * thread for the one registered listener. Reports go out on the report topic through
 * publishMessage. close drops the singleton before disconnecting, so the next getInstance builds a
 * new connection.
 */
package com.lordalia.cloud.mqtt;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lordalia.cloud.mqtt.listener.OnMqttMsgListener;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * 与服务端的 MQTT 连接：订阅服务端消息，发布上报
 */
public class MQTTClient implements MqttCallback {
    private static final String TAG = "MQTTClient";
    public static final String SERVER_URI = "tcp://127.0.0.1:1883";
    public static final String SERVER_TOPIC = "lordalia/server";
    public static final String REPORT_TOPIC = "lordalia/report";
    /**
     * Milliseconds given to waitForCompletion; if connect or subscribe takes longer, Paho throws
     * and the catch only logs it.
     */
    private static final long TIMEOUT = 3000;
    private static MQTTClient instance;
    /**
     * Paho runs its callbacks on its own thread, so they are posted here to reach the listener on
     * the main thread, where views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MqttAsyncClient client;
    private OnMqttMsgListener msgListener;

    private MQTTClient() {
        try {
            client = new MqttAsyncClient(SERVER_URI, MqttAsyncClient.generateClientId(), new MemoryPersistence());
            client.setCallback(this);
            client.connect().waitForCompletion(TIMEOUT);
            // This only runs after the connect has completed; if the connect fails or times out,
            // the exception skips the subscribe as well.
            client.subscribe(SERVER_TOPIC, 1).waitForCompletion(TIMEOUT);
        } catch (MqttException e) {
            Log.e(TAG, "connect failed", e);
        }
    }

    /**
     * Synchronized so that two threads calling at once cannot each open a connection.
     */
    public static synchronized MQTTClient getInstance() {
        if (instance == null) {
            instance = new MQTTClient();
        }
        return instance;
    }

    public void setMsgListener(OnMqttMsgListener listener) {
        msgListener = listener;
    }

    public void publishMessage(String message, IMqttActionListener listener) {
        try {
            // Sent at QoS 1 and not retained; the action listener is told whether the broker
            // acknowledged the message.
            client.publish(REPORT_TOPIC, message.getBytes(StandardCharsets.UTF_8), 1, false, null, listener);
        } catch (MqttException e) {
            Log.e(TAG, "publish failed", e);
        }
    }

    public void close() {
        // Cleared before disconnecting, so a later getInstance creates a fresh client rather than
        // reusing this one.
        instance = null;
        try {
            client.disconnect();
        } catch (MqttException e) {
            Log.e(TAG, "disconnect failed", e);
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        handler.post(() -> msgListener.onConnectLost(cause));
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        String text = new String(message.getPayload(), StandardCharsets.UTF_8);
        handler.post(() -> msgListener.onMessageArrived(topic, text));
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
