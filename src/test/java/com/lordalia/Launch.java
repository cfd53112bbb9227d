/*
 * Runs the app under Robolectric with a plugin that only prints. It sets up the activity,
 * registers the plugin server and sends the start message, type 0x1014, naming the game from the
 * system property game. Then it keeps the main looper running for about ten seconds before tearing
 * the activity down.
 */
package com.lordalia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.xy51.channel.DualFeedChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The example start: MainActivity under Robolectric, with this class as the game plugin. Run by the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws InterruptedException {
        // Routes Log output to the console, so the stream, SDK and MQTT logs show while it runs.
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        DualFeedChannel.getInstance().addServer("msg_plugin_server", msg -> System.out.println("plugin got type 0x" + Integer.toHexString(msg.getInt("type")) + ": " + msg));
        Bundle start = new Bundle();
        start.putInt("type", 0x1014);
        start.putString("packageName", System.getProperty("game", "com.example.game"));
        start.putBoolean("yts_function_open", true);
        // This lookup relies on the app having registered msg_host_server during setup; otherwise
        // getServer returns null.
        DualFeedChannel.getInstance().getServer("msg_host_server").onMessage(start);
        // 100 rounds of 100 ms make about ten seconds; each idle runs the main-thread work posted
        // meanwhile, such as MQTT callbacks and SDK results.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        app.pause().stop().destroy();
    }
}
