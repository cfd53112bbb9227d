/*
 * Links one host activity to a cloud game stream, an MQTT channel, the YTSSDK account and payment
 * SDK, and a plugin reached through DualFeedChannel. The plugin starts things by sending type
 * 0x1014 with a package name to onMessage. That call looks up the plugin's own server, starts or
 * initialises the HmcpManager stream, and replies with the user credentials. Events from the cloud
 * side arrive as JSON in analysisEvent and go to login, pay, logout or game-account calls. Their
 * results are turned into ApiEventMsg JSON and sent back through sendHmCloudMessage. Incoming MQTT
 * messages either drive the view or are passed on to the plugin as type 0x1008.
 */
package com.lordalia.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.haima.hmcp.HmcpManager;
import com.haima.hmcp.beans.ResolutionInfo;
import com.haima.hmcp.beans.UserInfo;
import com.haima.hmcp.enums.MessageType;
import com.haima.hmcp.enums.ScreenOrientation;
import com.haima.hmcp.listeners.OnInitCallBackListener;
import com.haima.hmcp.listeners.OnSendMessageListener;
import com.haima.hmcp.utils.CryptoUtils;
import com.haima.hmcp.widgets.TelevisionVideoView;
import com.lordalia.MainActivity;
import com.lordalia.R;
import com.lordalia.cloud.Constant;
import com.lordalia.cloud.mqtt.MQTTClient;
import com.lordalia.cloud.mqtt.listener.OnMqttMsgListener;
import com.lordalia.contract.MainContract;
import com.lordalia.model.ApiEventMsg;
import com.lordalia.pay.virtual.utils.LOG;
import com.lordalia.utils.SpUtil;
import com.lordalia.ysdk.api.LaunchCallback;
import com.lordalia.ysdk.api.PayCallback;
import com.lordalia.ysdk.api.ResultCallback;
import com.lordalia.ysdk.api.YTSSDK;
import com.lordalia.ysdk.business.UMEvent;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.model.GameAccount;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.GsonUtil;
import com.xy51.channel.DualFeedChannel;
import com.xy51.channel.MessageServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPresenter implements MainContract.Presenter, OnMqttMsgListener, MessageServer {
    private static final String TAG = MainPresenter.class.getCanonicalName();
    private MainContract.View mainView;
    private TelevisionVideoView hmcpVideoView;
    private String curAppChannel;
    private boolean isPortrait;
    /**
     * Init retries still allowed after a failed HmcpManager init; it starts at 3 and nothing
     * resets it.
     */
    private int startHmCount = 3;
    private String username;
    private Context context;
    /**
     * Set from the last 0x1014 message; the init-failure retry reads it instead of the argument
     * given to play.
     */
    public static String packageName;
    /**
     * Taken from the last 0x1014 message and false until one arrives; it gates the 0x1012 destroy
     * request.
     */
    private boolean yts_function_open;
    /**
     * The plugin's "msg_plugin_server", looked up on the first 0x1014; while it is null, every
     * sendMsg2Plugin call is silently dropped.
     */
    private MessageServer messageServer;

    /**
     * mainView must be a MainActivity, because it is cast and kept as the Context for SDK calls,
     * toasts and finish().
     */
    public MainPresenter(MainContract.View mainView, TelevisionVideoView hmcpVideoView) {
        context = (MainActivity) mainView;
        this.mainView = mainView;
        this.hmcpVideoView = hmcpVideoView;
        // Registering here makes this object both the MQTT listener and the "msg_host_server" that
        // the plugin sends Bundles to.
        MQTTClient.getInstance().setMsgListener(this);
        DualFeedChannel.getInstance().addServer("msg_host_server", this);
    }

    @Override
    public void sendMQTTMessage(int type, long fps, int netQuality) {
        JSONObject root = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("appId", ApiConstant.getAppid(context));
            data.put("channel", ChannelUtils.getChannelWithAsset(context));
            data.put("username", username);
            data.put("xiaoyCloud", SpUtil.getInstance(context).getString(context.getString(R.string.CLOUD_ACCOUNT), ""));
            data.put("uuid", SpUtil.getInstance(context).getString(context.getString(R.string.UUID), ""));
            root.put("type", type);
            // Only 0x1003 adds extra fields: sendMQTTMessage(0x1003, 30, 45) gives data.fps=30 and
            // data.delay=45, since netQuality is stored under "delay".
            switch (type) {
                case 0x1003://帧率
                    LOG.i("sjy", "fps 上报");
                    data.put("fps", fps);
                    data.put("delay", netQuality);
                    break;
                case 0x1004: //无操作退出
                    LOG.i("sjy", "无操作退出 上报");
                    break;
                default:
                    break;
            }

            root.put("data", data);
            String message = root.toString();
            MQTTClient.getInstance().publishMessage(message, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendHmCloudMessage(String message) {
        LOG.i(TAG, "message:" + message);
        // Every cloud event, including login and logout results, goes out as MessageType.PAY_TYPE;
        // the send result is only logged.
        hmcpVideoView.sendMessage(message, MessageType.PAY_TYPE, new OnSendMessageListener() {
            @Override
            public void result(boolean success, String message) {
                Log.i(TAG, "sendMessage:" + success);
            }
        });
    }

    @Override
    public void resetTimer() {

        // Forwards type 0x1010 to the plugin; it is lost if the plugin server has not been looked
        // up yet.
        sendMsg2Plugin(0x1010);
    }

    /**
     * 各种操作 逻辑
     *
     * @param topic
     * @param message
     */
    @Override
    public void onMessageArrived(String topic, final String message) {
        try {
            LOG.i("sjy", "receive mqtt topic = " + topic);
            LOG.i("sjy", "receive mqtt message = " + message + "---" + Thread.currentThread().getName());
            // A message that is not JSON or has no int "type" throws here, and the catch below
            // swallows it.
            JSONObject jsonObject = new JSONObject(message);
            int type = jsonObject.getInt("type");
            switch (type) {
                case 0x1005://剩余时间通知
                    mainView.timeHint();
                    break;
                case 0x1006:   //云游戏用户超时
                    mainView.timeoutEnd();
                    UMEvent.onEvent(context, "exit", "游戏时长用完退出");
                    break;
                case 0x1007:
                    JSONObject data = jsonObject.getJSONObject("data");
                    break;
                default:
                    // Any type not handled above is wrapped whole as type 0x1008 with the raw JSON
                    // text under "mqtt_msg" and handed to the plugin.
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 0x1008);
                    bundle.putString("mqtt_msg", message);
                    sendMsg2Plugin(bundle);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectLost(Throwable cause) {

    }

    private void onTimerUploadNotify() {
        // Latency is read once, so both view callbacks get the same value.
        int netQuality = hmcpVideoView.getVideoLatency();
        mainView.onVideoLatency(netQuality);
        mainView.onTimerUploadNotify(netQuality);
    }

    private void switchResolution(int index) {
        List<ResolutionInfo> resolutionDatas = HmcpManager.getInstance().getResolutionDatas();
        // An index past the end is ignored; with three resolutions, index 3 returns without
        // switching.
        if (resolutionDatas.size() <= index) return;
        ResolutionInfo resolutionInfo = resolutionDatas.get(index);
        hmcpVideoView.onSwitchResolution(1, resolutionInfo, 0);
    }

    /**
     * 海马云推流
     *
     * @param packageName
     */
    private void play(String packageName) {
        // The channel and orientation are reset on every call, so the stream always starts
        // landscape with an empty app channel.
        curAppChannel = "";
        isPortrait = false;
        if (hmcpVideoView == null) return;
        // Once the SDK reports a successful init, later calls stream directly and skip the init.
        if (HmcpManager.INIT_SUCCESS) {
            playHmStream(packageName, curAppChannel, isPortrait);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(HmcpManager.ACCESS_KEY_ID, Constant.getBid());
        //渠道号 目前 01
        bundle.putString(HmcpManager.CHANNEL_ID, "01");
        HmcpManager.getInstance().init(bundle, context, new OnInitCallBackListener() {
            @Override
            public void success() {
                Log.e(TAG, "init success--------");
                playHmStream(packageName, curAppChannel, isPortrait);
            }

            @Override
            public void fail(String msg) {
                Log.e(TAG, "init fail--------" + msg);
                //初始化失败时重试，次数用完后通知插件
                if (startHmCount > 0) {
                    play(MainPresenter.packageName);
                    startHmCount--;
                } else {
                    sendMsg2Plugin(0x1022);
                }
            }
        });
    }


    private void playHmStream(String packageName, String channel, boolean portrait) {
        // User info and config must be set on the view before play(bundle) uses them.
        UserInfo userInfo = new UserInfo();
        userInfo.userId = Constant.USER_ID;
        LOG.i("sjy", "user id = " + userInfo.userId);
        userInfo.userToken = Constant.USER_TOKEN;
        LOG.i("sjy", "userToken set");
        hmcpVideoView.setUserInfo(userInfo);
        hmcpVideoView.setConfigInfo(Constant.config);
        Bundle bundle = new Bundle();
        // The cToken is derived from the package name, user id and token, bid, channel "01" and
        // access key, so any change to those values must also be made here.
        String cToken = CryptoUtils.generateCToken(packageName, Constant.USER_ID, Constant.USER_TOKEN, Constant.getBid(), "01", Constant.getAccessKey());
        bundle.putSerializable("orientation", portrait ? ScreenOrientation.PORTRAIT : ScreenOrientation.LANDSCAPE);
        bundle.putInt("priority", 0);
        // 82800 * 1000 = 82,800,000, which still fits in an int; noInputLimitTime below gets 82800
        // without the factor.
        bundle.putInt("playTime", 82800 * 1000);
        bundle.putInt("bandWidthPeak", 5);
        bundle.putInt("fpsPeriod", 5);
        bundle.putInt("bandWidthPeriod", 5);
        bundle.putInt("noInputLimitTime", 82800);
        bundle.putString("appName", packageName);
        bundle.putString("appChannel", channel);
        bundle.putString("cToken", cToken);
        bundle.putString("extraId", Constant.mExtraID);
        hmcpVideoView.play(bundle);
    }

    @Override
    public void login() {
        // On success, the user name is kept for later MQTT reports, and the login details are sent
        // to the cloud as a "login" event.
        UMEvent.onEvent(context, "start_xiaoy_login");
        YTSSDK.getInstance().login(new ResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                int loginType = bundle.getInt("loginType");
                Log.i(TAG, "loginSuccess:" + loginType);
                String userName = bundle.getString("userName");
                String accessToken = bundle.getString("accessToken");
                int vMacNum = bundle.getInt("vMacNum");
                int uuidInt = bundle.getInt("uuidInt");
                LOG.i(TAG, "loginBundle: loginType=" + loginType + " userName=" + userName);
                username = userName;
                ApiEventMsg apiEventMsg = new ApiEventMsg("login");
                HashMap<String, Object> map = new HashMap<>();
                map.put("loginType", loginType);
                map.put("userName", userName);
                map.put("accessToken", accessToken);
                map.put("vMacNum", vMacNum);
                map.put("uuidInt", uuidInt);
                apiEventMsg.setValue(map);
                String message = GsonUtil.bean2Json(apiEventMsg);
                sendHmCloudMessage(message);
                UMEvent.onEvent(context, "end_xiaoy_login", "success");
            }

            @Override
            public void onFailure(int status, String msg) {
                // A failure only shows a toast and logs an event; the cloud side gets no message.
                showToast("登录失败");
                UMEvent.onEvent(context, "end_xiaoy_login", "failure");
            }
        });
    }



    @Override
    public void logout(int logoutType) {
        // 0 calls exit() and any other value calls logout(); analysisEvent only passes 0 or 1.
        if (logoutType == 0) {
            YTSSDK.getInstance().exit();
        } else {
            YTSSDK.getInstance().logout();
        }
    }

    @Override
    public void pay(String orderId, String goodsId, String money, String desc) {
        // The map keys orderId, goodsId, money and payDesc are what YTSSDK.pay receives; the
        // result goes back to the cloud as paySuccess or payFailure.
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("goodsId", goodsId);
        map.put("money", money);
        map.put("payDesc", desc);

        UMEvent.onEvent(context, "start_pay");

        YTSSDK.getInstance().pay(map, new PayCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                String orderCode = bundle.getString("orderCode");
                Log.i(TAG, "orderCode:" + orderCode);
                showToast("支付成功");
                //支付成功，将此消息上传给云服务
                ApiEventMsg apiEventMsg = new ApiEventMsg("paySuccess");
                Map<String, Object> map = new HashMap<>();
                map.put("orderCode", orderCode);
                apiEventMsg.setValue(map);
                String message = GsonUtil.bean2Json(apiEventMsg);
                sendHmCloudMessage(message);

                UMEvent.onEvent(context, "pay_success");
            }

            @Override
            public void onFailure(int status, String msg) {
                Log.i(TAG, "pay onFailure code:" + status + " message:" + msg);
                //支付失败，将此消息上传给云服务
                ApiEventMsg apiEventMsg = new ApiEventMsg("payFailure");
                Map<String, Object> map = new HashMap<>();
                map.put("code", status);
                map.put("message", msg);
                apiEventMsg.setValue(map);
                String message = GsonUtil.bean2Json(apiEventMsg);
                sendHmCloudMessage(message);
                UMEvent.onEvent(context, "pay_failed", status + msg);
            }
        });
    }

    @Override
    public void createAccount() {
        Log.d(TAG, "onClick: 创建完成");
        GameAccount gameAccount = new GameAccount();
        gameAccount.setRoleId("123");
        gameAccount.setRoleName("海之蓝");
        gameAccount.setRoleLevel("8");
        gameAccount.setServerId("123456");
        gameAccount.setServerName("2789");
        gameAccount.setVipLevel("10");
        YTSSDK.getInstance().roleCreate(gameAccount);
    }

    @Override
    public void initYSDK() {
        // context must be an Activity here, so this needs the MainActivity passed to the
        // constructor.
        YTSSDK.getInstance().launch((Activity) context, new LaunchCallback() {
            @Override
            public void onComplete(boolean isChannelEnable) {
                LOG.i(TAG, "SDKCore启动插件成功");
            }

            @Override
            public void onLogoutSuccess(Bundle args) {
                LOG.i("宿主注销登录", "logoutSuccess");
                //注销成功，将此消息上传给云服务
                ApiEventMsg apiEventMsg = new ApiEventMsg("logoutSuccess");
                String message = GsonUtil.bean2Json(apiEventMsg);
                sendHmCloudMessage(message);
                // After a successful logout, login starts again so that a new account can sign in,
                // and its details go to the cloud.
                login();
            }

            @Override
            public void onLogoutFailure(int status, String msg) {
                //注销失败，将此消息上传给云服务
                ApiEventMsg apiEventMsg = new ApiEventMsg("logoutFailure");
                Map<String, Object> map = new HashMap<>();
                map.put("code", status);
                map.put("message", msg);
                apiEventMsg.setValue(map);
                String message = GsonUtil.bean2Json(apiEventMsg);
                sendHmCloudMessage(message);
            }
        });
        // When the SDK reports an exit, the stream view is stopped.
        YTSSDK.getInstance().setOnExitListener(new ResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                LOG.i(TAG, "退出");
                hmcpVideoView.onStop();
            }

            @Override
            public void onFailure(int status, String msg) {

            }
        });
    }

    @Override
    public void analysisEvent(String message) {
        Log.i(TAG, "analysisEvent:" + message);
        ApiEventMsg bean = GsonUtil.json2Bean(message, ApiEventMsg.class);
        Log.i(TAG, "analysisEvent bean:" + bean.getEvent());
        if ("login".equals(bean.getEvent())) {
            login();
        } else if ("pay".equals(bean.getEvent())) {
            Map<String, String> map = new HashMap<>();
            map.put("orderId", String.valueOf(System.currentTimeMillis()));
            map.put("goodsId", "123456");
            map.put("money", "0.01");
            map.put("payDesc", "测试double");
            Map<String, Object> messageMap = bean.getValue();
            // These values are cast to String, so the JSON must give them as strings or the cast
            // throws.
            String orderId = (String) messageMap.get("orderId");
            String goodsId = (String) messageMap.get("goodsId");
            String money = (String) messageMap.get("money");
            String payDesc = (String) messageMap.get("payDesc");
            pay(orderId, goodsId, money, payDesc);

        } else if ("logout".equals(bean.getEvent())) {
            Map<String, Object> map = bean.getValue();
            // The type is compared as text; anything other than "0" or "1", including a missing
            // key (which becomes "null"), does nothing.
            String type = String.valueOf(map.get("type"));
            if ("0".equals(type)) {
                logout(0);
            } else if ("1".equals(type)) {
                logout(1);
            }
        } else if ("setGameAccount".equals(bean.getEvent())) {
            Map<String, Object> messageMap = bean.getValue();
            String roleName = (String) messageMap.get("roleName");
            String roleId = (String) messageMap.get("roleId");
            String serverId = (String) messageMap.get("serverId");
            String serverName = (String) messageMap.get("serverName");

            // Argument order is roleName, roleId, serverId, serverName.
            GameAccount gameAccount = new GameAccount(roleName, roleId, serverId, serverName);
            YTSSDK.getInstance().setGameAccount(gameAccount);
        }
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * This closes the shared MQTT client, unregisters the host server and drops the view;
     * messageServer is kept.
     */
    public void close() {
        MQTTClient.getInstance().close();
        DualFeedChannel.getInstance().removeServer("msg_host_server");
        mainView = null;
    }

    @Override
    public void onMessage(Bundle msg) {

        int type = msg.getInt("type");
        switch (type) {
            case 0x1014:
                // The lookup happens only while messageServer is still null, so a plugin server
                // that is missing now is looked up again on the next 0x1014.
                if (messageServer == null) {
                    messageServer = DualFeedChannel.getInstance().getServer("msg_plugin_server");
                }
                packageName = msg.getString("packageName");
                yts_function_open = msg.getBoolean("yts_function_open");
                LOG.i("sjy", "打印播流端发送过来的包名=" + packageName);
                // Streaming starts before the reply, and the reply 0x1024 carries the user id and
                // token to the plugin.
                play(packageName);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0x1024);
                bundle.putString("userId", Constant.USER_ID);
                bundle.putString("userToken", Constant.USER_TOKEN);
                sendMsg2Plugin(bundle);
                break;
            case 0x1011:
                switchResolution(msg.getInt("index"));
                break;
            case 0x1012:   //申请销毁
                // A destroy request is ignored unless the last 0x1014 turned the function on.
                if (!yts_function_open) {
                    return;
                }
                hmcpVideoView.onDestroy();
                break;
            case 0x1013:
                ((MainActivity) context).finish();
                break;
            case 0x1015:
                onTimerUploadNotify();
                break;
            case 0x1004: //长时间无操作退出
                // 0x1004 and 0x1017 both publish MQTT type 0x1004; the 1, 1 values are dropped
                // because that type adds no fields, and only 0x1004 records the exit event.
                sendMQTTMessage(0x1004, 1, 1);
                UMEvent.onEvent(context, "exit", "长时间不操作退出");
                break;
            case 0x1017:
                sendMQTTMessage(0x1004, 1, 1);
                break;
            case 0x1016:  //剩余时间展示
                // A missing usableTime reads as 0.
                int usableTime = msg.getInt("usableTime");
                mainView.showUsableTime(usableTime);
                break;
            default:
                LOG.e("sjy", "未匹配的类型 = " + type);
                break;
        }
    }

    /**
     * Each plugin message is a Bundle whose int "type" says what it is; this builds one that has
     * only a type.
     */
    public void sendMsg2Plugin(int type) {
        if (messageServer != null) {
            Bundle msg = new Bundle();
            msg.putInt("type", type);
            messageServer.onMessage(msg);
        }
    }

    public void sendMsg2Plugin(Bundle msg) {
        if (messageServer != null) {
            messageServer.onMessage(msg);
        }
    }

    /**
     * Reports the flag from the last 0x1014 message, or false if none has arrived.
     */
    public boolean getYtsFunOpen() {
        return yts_function_open;
    }
}
