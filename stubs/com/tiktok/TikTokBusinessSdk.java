/*
 * Stand-in for the TikTok Business SDK, an ad-tracking service that no registry here serves.
 * It holds only the members that TikTokTrackingPlugin calls: it sends nothing anywhere, reports
 * success to initializeSdk's callback when the config carries a TikTok app id (failure otherwise)
 * and keeps the events that it is given.
 */
package com.tiktok;

import android.content.Context;

import com.tiktok.appevents.base.TTBaseEvent;

import java.util.ArrayList;
import java.util.List;

public class TikTokBusinessSdk {
    /** Events given to trackTTEvent, oldest first. */
    public static final List<TTBaseEvent> trackedEvents = new ArrayList<>();
    /** Set once startTrack was called. */
    public static boolean trackingStarted = false;

    public enum LogLevel { DEBUG }

    public interface TTInitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static class TTConfig {
        String ttAppId;

        public TTConfig(Context context) {
        }

        public TTConfig setAppId(String appId) {
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public TTConfig enableAutoIapTrack() {
            return this;
        }

        public TTConfig openDebugMode() {
            return this;
        }

        public TTConfig setLogLevel(LogLevel logLevel) {
            return this;
        }
    }

    public static void initializeSdk(TTConfig config, TTInitCallback callback) {
        if (config.ttAppId == null || config.ttAppId.isEmpty()) {
            callback.fail(1, "TikTok app id is missing");
        } else {
            callback.success();
        }
    }

    public static void startTrack() {
        trackingStarted = true;
    }

    public static void trackTTEvent(TTBaseEvent event) {
        trackedEvents.add(event);
    }
}
