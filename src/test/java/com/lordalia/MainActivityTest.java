/*
 * Drives MainActivity end to end in Robolectric while playing its three peers. The plugin sends
 * typed Bundles to msg_host_server and collects replies on msg_plugin_server. The cloud game
 * pushes JSON events into the stub video view and reads replies from its log. The MQTT server is a
 * real client on the broker that publishes on the server topic and queues the JSON reports. Each
 * test starts from a started stream. Posted main-thread work runs only when the main looper is
 * idled, so every helper idles after acting.
 */
package com.lordalia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.haima.hmcp.HmcpManager;
import com.haima.hmcp.widgets.TelevisionVideoView;
import com.lordalia.cloud.Constant;
import com.lordalia.cloud.mqtt.MQTTClient;
import com.lordalia.presenter.MainPresenter;
import com.lordalia.ysdk.api.*;
import com.xy51.channel.DualFeedChannel;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The test plays the game plugin, the cloud game and the MQTT server (mosquitto on this machine). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every Bundle sent to the plugin, in order; the copy-on-write list lets assertions stream it
     * while more may arrive.
     */
    private final List<Bundle> plugin = new CopyOnWriteArrayList<>();
    /**
     * Filled on Paho's callback thread and drained with a timeout by report().
     */
    private final BlockingQueue<JSONObject> reports = new LinkedBlockingQueue<>();
    private MqttClient server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private TelevisionVideoView videoView;

    @Before
    public void setUp() throws Exception {
        // If no broker listens at SERVER_URI, the synchronous connect throws and every test fails
        // here.
        server = new MqttClient(MQTTClient.SERVER_URI, MqttClient.generateClientId(), new MemoryPersistence());
        server.connect();
        server.subscribe(MQTTClient.REPORT_TOPIC, (topic, msg) -> reports.add(new JSONObject(new String(msg.getPayload()))));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        videoView = activity.findViewById(R.id.video_view);
        // Only messages sent after this registration are collected.
        DualFeedChannel.getInstance().addServer("msg_plugin_server", plugin::add);
        // Starts the stream with the game package and yts_function_open true; the tests take this
        // as their starting state.
        send(0x1014, "packageName", "com.example.game", "yts_function_open", true);
    }

    @After
    public void tearDown() throws Exception {
        // A test may already have destroyed the activity, so it is destroyed here only if still
        // alive.
        if (!activity.isDestroyed()) controller.destroy();
        server.disconnect();
    }

    private void send(int type, Object... extras) {
        Bundle msg = new Bundle();
        msg.putInt("type", type);
        // extras are key, value pairs: even indexes hold String keys and odd ones Serializable
        // values, so an odd count throws. For example, send(0x1011, "index", 1) builds type 0x1011
        // with Integer index 1.
        for (int i = 0; i < extras.length; i += 2) msg.putSerializable((String) extras[i], (Serializable) extras[i + 1]);
        // Delivered synchronously, then the looper is idled so that any replies the app posted
        // reach the plugin before the caller asserts.
        DualFeedChannel.getInstance().getServer("msg_host_server").onMessage(msg);
        shadowOf(getMainLooper()).idle();
    }

    private List<Integer> pluginTypes() {
        return plugin.stream().map(b -> b.getInt("type")).collect(Collectors.toList());
    }

    private List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** The last event that the cloud game has got, after it sends this message. */
    private JSONObject cloudGame(String message) throws Exception {
        videoView.receiveMessage(message);
        shadowOf(getMainLooper()).idle();
        // The stub logs "to cloud game PAY_TYPE: " and then the JSON. That prefix is 24
        // characters, so substring(24) leaves the JSON. The log builds up over the whole test, so
        // if this message draws no reply, the previous reply is returned; if none was ever sent,
        // the result is null.
        List<String> sent = logs("TelevisionVideoView").stream().filter(l -> l.startsWith("to cloud game")).collect(Collectors.toList());
        return sent.isEmpty() ? null : new JSONObject(sent.get(sent.size() - 1).substring(24));
    }

    private JSONObject report(int type) throws Exception {
        // Reports of other types are read and dropped until one of the asked type arrives, so a
        // later call cannot see them. Five seconds with nothing new ends in an AssertionError.
        for (JSONObject report; (report = reports.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (report.getInt("type") == type) return report.getJSONObject("data");
        }
        throw new AssertionError("no report " + type);
    }

    private void publish(String message) throws Exception {
        // QoS 1 and not retained, on the topic the app subscribed to.
        server.publish(MQTTClient.SERVER_TOPIC, message.getBytes(), 1, false);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds. Each round idles the main looper so that
        // MQTT callbacks posted there run; the final assertion fails if the condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void pluginStartsTheStreamAndGetsTheUser() {
        // The stub view logs this only once user info is set and both appName and cToken are
        // non-empty, so it shows that the start message led to play.
        assertTrue(logs("TelevisionVideoView").contains("stream started: com.example.game"));
        // 0x1024 carries the user credentials; if it never came, indexOf gives -1 and get throws.
        Bundle user = plugin.get(pluginTypes().indexOf(0x1024));
        assertEquals(Constant.USER_ID, user.getString("userId"));
        assertEquals(Constant.USER_TOKEN, user.getString("userToken"));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(pluginTypes().contains(0x1010));
    }

    @Test
    public void initThatKeepsFailingIsToldToThePluginAfterThreeRetries() {
        // Clearing INIT_SUCCESS and blanking BID before a fresh start makes init keep failing. The
        // plugin must hear of it exactly once, by 0x1022, not once per retry. BID is put back once
        // send has returned.
        HmcpManager.INIT_SUCCESS = false;
        String bid = Constant.BID;
        Constant.BID = "";
        send(0x1014, "packageName", "com.example.game");
        Constant.BID = bid;
        assertEquals(1, pluginTypes().stream().filter(t -> t == 0x1022).count());
    }

    @Test
    public void pluginControlsTheStream() {
        // Index 1 picks the second of the stub's three resolutions, 720p. Index 3 lies past the
        // list and must switch nothing, so exactly one resolution line is logged.
        send(0x1011, "index", 1);
        send(0x1011, "index", 3);
        assertEquals(List.of("resolution: 720p"), logs("TelevisionVideoView").stream().filter(l -> l.startsWith("resolution")).collect(Collectors.toList()));
        // showUsableTime turns 30 into the label "剩余时间 30".
        send(0x1016, "usableTime", 30);
        assertEquals("剩余时间 30", ((TextView) activity.findViewById(R.id.usable_time)).getText().toString());
        // With yts_function_open false, 0x1012 must leave the stream playing, so latency stays at
        // the stub's 40. With it true, the same message stops the stream and latency reads 0.
        send(0x1014, "packageName", "com.example.game", "yts_function_open", false);
        send(0x1012);
        assertTrue(videoView.getVideoLatency() > 0);
        send(0x1014, "packageName", "com.example.game", "yts_function_open", true);
        send(0x1012);
        assertEquals(0, videoView.getVideoLatency());
        // 0x1013 is expected to end the activity.
        send(0x1013);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void latencyAndNoInputExitAreReported() throws Exception {
        // Seeds the package-named preferences file, the one SpUtil reads, with the cloud account
        // and uuid that the report must carry; commit writes at once.
        activity.getSharedPreferences(activity.getPackageName(), 0).edit()
                .putString(activity.getString(R.string.CLOUD_ACCOUNT), "cloud-7").putString(activity.getString(R.string.UUID), "uuid-7").commit();
        // 0x1015 must put the stub's fixed 40 ms into the label and publish a 0x1003 report. That
        // report holds fps 60 and delay 40 from the stub view, appId as the package name, channel
        // "01" and the two seeded strings.
        send(0x1015);
        assertEquals("延迟 40ms", ((TextView) activity.findViewById(R.id.latency)).getText().toString());
        JSONObject data = report(0x1003);
        assertEquals(60, data.getInt("fps"));
        assertEquals(40, data.getInt("delay"));
        assertEquals("com.lordalia", data.getString("appId"));
        assertEquals("01", data.getString("channel"));
        assertEquals("cloud-7", data.getString("xiaoyCloud"));
        assertEquals("uuid-7", data.getString("uuid"));
        // Both 0x1004 and 0x1017 are expected to publish a report of type 0x1004; each report()
        // call waits for a new one.
        send(0x1004);
        report(0x1004);
        send(0x1017);
        report(0x1004);
    }

    @Test
    public void serverMessagesReachTheUserAndThePlugin() throws Exception {
        // A non-JSON payload goes first; the app must survive it, or the following message would
        // never reach the plugin.
        publish("not json");
        publish("{\"type\":1}");
        // A server message must reach the plugin as 0x1008, with the raw JSON under mqtt_msg.
        await(() -> plugin.stream().anyMatch(b -> b.getInt("type") == 0x1008 && "{\"type\":1}".equals(b.getString("mqtt_msg"))));
        // Type 4101 must bring the time-warning toast, and 4102 the time-out that finishes the
        // activity and logs the exit event.
        publish("{\"type\":4101}");
        await(() -> "游戏时间即将用完".equals(ShadowToast.getTextOfLatestToast()));
        publish("{\"type\":4102}");
        await(activity::isFinishing);
        assertTrue(logs("UMEvent").contains("exit: 游戏时长用完退出"));
    }

    @Test
    public void closingTheActivityClosesTheConnection() throws Exception {
        controller.pause().stop().destroy();
        publish("{\"type\":1}");
        // The sleep gives a late MQTT delivery time to arrive before the idle, so its absence
        // means something.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertFalse(pluginTypes().contains(0x1008));
        assertNull(DualFeedChannel.getInstance().getServer("msg_host_server"));
    }

    @Test
    public void cloudGameSignsInLogsOutAndExits() throws Exception {
        // login replies with a login event whose userName is the stub SDK's random guest name.
        JSONObject login = cloudGame("{\"event\":\"login\"}");
        assertEquals("login", login.getString("event"));
        assertTrue(login.getJSONObject("value").getString("userName").startsWith("guest"));
        // A type 1 logout must send logoutSuccess and then a fresh login; cloudGame returns the
        // last, the login.
        assertEquals("login", cloudGame("{\"event\":\"logout\",\"value\":{\"type\":1}}").getString("event"));
        assertTrue(logs("TelevisionVideoView").contains("to cloud game PAY_TYPE: {\"event\":\"logoutSuccess\"}"));
        // A type 0 logout must stop the stream, so latency falls to 0.
        cloudGame("{\"event\":\"logout\",\"value\":{\"type\":0}}");
        assertEquals(0, videoView.getVideoLatency());
        // The stub fails logout with "not signed in" only when it holds no user name, and fails
        // login only when not launched. These checks therefore expect the type 0 logout to have
        // left the SDK signed out and unlaunched.
        send(0x1014, "packageName", "com.example.game");
        JSONObject failure = cloudGame("{\"event\":\"logout\",\"value\":{\"type\":\"1\"}}");
        assertEquals("logoutFailure", failure.getString("event"));
        assertEquals("not signed in", failure.getJSONObject("value").getString("message"));
        cloudGame("{\"event\":\"login\"}");
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cloudGamePaysUnpaidUnlessTheSdkIsPaid() throws Exception {
        String pay = "{\"event\":\"pay\",\"value\":{\"orderId\":\"o-1\",\"goodsId\":\"g-1\",\"money\":\"6\",\"payDesc\":\"gems\"}}";
        // The stub SDK fails every order with -2 and "not paid", which must come back as
        // payFailure with that code and message.
        assertEquals("{\"event\":\"payFailure\",\"value\":{\"code\":-2,\"message\":\"not paid\"}}", cloudGame(pay).toString());
        // Replaces the SDK's private static instance by reflection with one that pays at once,
        // returning "paid-" plus the orderId as orderCode.
        Field instance = YTSSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object unpaid = instance.get(null);
        instance.set(null, new YTSSDK() {
            @Override
            public void pay(Map<String, String> order, PayCallback callback) {
                Bundle bundle = new Bundle();
                bundle.putString("orderCode", "paid-" + order.get("orderId"));
                callback.onSuccess(bundle);
            }
        });
        JSONObject paid = cloudGame(pay);
        // Restored before the assertion, so a failure cannot leave the paying SDK in place for
        // later tests.
        instance.set(null, unpaid);
        assertEquals("{\"event\":\"paySuccess\",\"value\":{\"orderCode\":\"paid-o-1\"}}", paid.toString());
    }

    @Test
    public void gameAccountAndCreatedRoleAreKept() throws Exception {
        cloudGame("{\"event\":\"setGameAccount\",\"value\":{\"roleName\":\"r\",\"roleId\":\"7\",\"serverId\":\"s1\",\"serverName\":\"one\"}}");
        // The stub's GameAccount prints roleId, roleName, roleLevel, vipLevel, serverId and
        // serverName joined by spaces. Level and vip are not sent, so the event gives "7 r null
        // null s1 one".
        assertTrue(logs("YTSSDK").contains("game account: 7 r null null s1 one"));
        new MainPresenter(activity, videoView).createAccount();
        // createAccount must store a fixed role: id 123, level 8, vip 10, server id 123456 and
        // server name 2789.
        assertTrue(logs("YTSSDK").contains("game account: 123 海之蓝 8 10 123456 2789"));
    }
}
