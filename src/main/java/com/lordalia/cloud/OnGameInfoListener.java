/*
 * Callback interface through which measured network delay and bandwidth values are delivered.
 */
package com.lordalia.cloud;

public interface OnGameInfoListener {
    /**
     * 网络状况
     * @param delay  延时
     */
    void onNetDelay(int delay);

    /**
     * 带宽
     * @param bandWidth  宽带大小
     */
    void onBandWidth(int bandWidth);
}
