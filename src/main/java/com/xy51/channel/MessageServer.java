/*
 * Handles one Bundle, called synchronously by whoever found it in DualFeedChannel.
 */
package com.xy51.channel;

import android.os.Bundle;

public interface MessageServer {
    void onMessage(Bundle msg);
}
