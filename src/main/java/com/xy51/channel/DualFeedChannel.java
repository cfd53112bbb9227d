/*
 * A process-wide registry of message servers in a concurrent map. One side registers under a name,
 * and the other looks it up and calls onMessage directly. Adding a name again replaces the old
 * server; an unknown or removed name gives null.
 */
package com.xy51.channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 宿主与插件在同一进程内按名字找到对方的通道
 */
public class DualFeedChannel {
    private static final DualFeedChannel INSTANCE = new DualFeedChannel();
    private final Map<String, MessageServer> servers = new ConcurrentHashMap<>();

    public static DualFeedChannel getInstance() {
        return INSTANCE;
    }

    public void addServer(String name, MessageServer server) {
        servers.put(name, server);
    }

    public MessageServer getServer(String name) {
        return servers.get(name);
    }

    public void removeServer(String name) {
        servers.remove(name);
    }
}
