// Stand-in for the analytics service client's entry point: makes events.
package com.brivelor.cloud.analytics;

public class KiiAnalytics {
    public static KiiEvent event(String type) {
        return new KiiEvent(type);
    }
}
