/*
 * One event exchanged with the cloud game: a name fixed at construction and a value map that stays
 * null until set.
 */
package com.lordalia.model;

import java.util.Map;

/**
 * 与云游戏之间的事件消息 {"event": ..., "value": {...}}
 */
public class ApiEventMsg {
    private String event;
    private Map<String, Object> value;

    public ApiEventMsg(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public Map<String, Object> getValue() {
        return value;
    }

    public void setValue(Map<String, Object> value) {
        this.value = value;
    }
}
