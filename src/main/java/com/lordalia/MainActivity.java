/*
 * Hosts the streamed game view and two status labels, and hands every decision to a MainPresenter
 * built in onCreate around this activity and the view. Messages from the cloud game arrive through
 * the view's receive listener and go to analysisEvent. Any user input resets the presenter's
 * timer. The presenter calls back through MainContract.View to show toasts, latency and remaining
 * time, or to end the screen.
 */
package com.lordalia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.haima.hmcp.listeners.OnReceiveMessageListener;
import com.haima.hmcp.widgets.TelevisionVideoView;
import com.lordalia.contract.MainContract;
import com.lordalia.presenter.MainPresenter;

public class MainActivity extends Activity implements MainContract.View, OnReceiveMessageListener {
    private MainPresenter presenter;
    private TelevisionVideoView videoView;
    private TextView latencyView;
    private TextView usableTimeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        videoView = findViewById(R.id.video_view);
        latencyView = findViewById(R.id.latency);
        usableTimeView = findViewById(R.id.usable_time);
        videoView.setOnReceiveMessageListener(this);
        presenter = new MainPresenter(this, videoView);
        presenter.initYSDK();
    }

    @Override
    protected void onDestroy() {
        // The presenter is closed before super.onDestroy; after a teardown the tests expect server
        // messages to stop reaching the plugin and msg_host_server to be gone from the channel.
        presenter.close();
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        // Android calls this for every key, touch or trackball event, so any input restarts the
        // timer; the test sees a touch produce a 0x1010 message to the plugin.
        presenter.resetTimer();
    }

    @Override
    public void onMessage(String message) {
        presenter.analysisEvent(message);
    }

    @Override
    public void timeHint() {
        Toast.makeText(this, "游戏时间即将用完", Toast.LENGTH_LONG).show();
    }

    @Override
    public void timeoutEnd() {
        Toast.makeText(this, "游戏时间已用完", Toast.LENGTH_LONG).show();
        // The toast is shown first, then the activity finishes, and the test checks isFinishing.
        finish();
    }

    @Override
    public void onVideoLatency(int latency) {
        latencyView.setText("延迟 " + latency + "ms");
    }

    @Override
    public void onTimerUploadNotify(int netQuality) {
        // Report type 0x1003 carries the view's current frame rate with the given network quality.
        presenter.sendMQTTMessage(0x1003, videoView.getFrameRate(), netQuality);
    }

    @Override
    public void showUsableTime(int usableTime) {
        usableTimeView.setText("剩余时间 " + usableTime);
    }
}
