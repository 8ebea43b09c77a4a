// Stand-in for the analytics service client's event: push() keeps the event in a list tests can read.
package com.brivelor.cloud.analytics;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class KiiEvent {
    private static final List<KiiEvent> pushed = new CopyOnWriteArrayList<KiiEvent>();

    private final String type;
    private final Map<String, Object> values = new HashMap<String, Object>();

    KiiEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void set(String key, long value) {
        values.put(key, value);
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void push() throws IOException {
        pushed.add(this);
    }

    public static List<KiiEvent> getPushedEvents() {
        return pushed;
    }
}
