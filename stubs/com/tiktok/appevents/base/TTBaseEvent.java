/*
 * Stand-in for the TikTok Business SDK's event (see com.tiktok.TikTokBusinessSdk): a named event
 * built with newBuilder(name).build().
 */
package com.tiktok.appevents.base;

public class TTBaseEvent {
    private final String eventName;

    private TTBaseEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public static Builder newBuilder(String eventName) {
        return new Builder(eventName);
    }

    public static class Builder {
        private final String eventName;

        Builder(String eventName) {
            this.eventName = eventName;
        }

        public TTBaseEvent build() {
            return new TTBaseEvent(eventName);
        }
    }
}
