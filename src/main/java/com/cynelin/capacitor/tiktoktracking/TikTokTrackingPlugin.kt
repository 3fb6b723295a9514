/*
 * Wraps the TikTok Business SDK for JavaScript. initialise reads the TikTok app id from the app's
 * manifest meta-data, builds a TTConfig with the package name and automatic in-app purchase
 * tracking, and initialises the SDK on the UI thread, starting tracking once the SDK reports
 * success. That call is resolved or rejected from the SDK's callback, not when initialise returns.
 * trackEvent sends an event built from its name alone.
 */
package com.cynelin.capacitor.tiktoktracking

import android.content.pm.PackageManager
import android.util.Log
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.TTBaseEvent

@CapacitorPlugin(name = "TikTokTracking")
class TikTokTrackingPlugin : Plugin() {

    @PluginMethod
    fun initialise(call: PluginCall) {
        Log.d("CapacitorTiktokTracking", "Initialising TikTok business SDK...")
        // Null when the option is absent; the == true check below treats null as false.
        val debugMode = call.getBoolean("debugMode")

        try {
            // GET_META_DATA is needed for metaData to be filled; a missing package ends in the
            // NameNotFoundException handler below.
            val appInfo = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)

            var bundle = appInfo.metaData
            // Read from the manifest meta-data entry "tiktok_app_id".
            var tiktokAppId = bundle.getString("tiktok_app_id")

            val cfg = TikTokBusinessSdk.TTConfig(this.context)
                .setAppId(context.packageName)
                .setTTAppId(tiktokAppId)
                .enableAutoIapTrack()
            // Debug mode also raises the SDK log level to DEBUG.
            if (debugMode == true) {
                cfg.openDebugMode().setLogLevel(TikTokBusinessSdk.LogLevel.DEBUG)
            }

            // Only the SDK initialisation runs on the UI thread; the plugin call settles later
            // through success or fail.
            bridge.activity.runOnUiThread {
                TikTokBusinessSdk.initializeSdk(cfg, object : TikTokBusinessSdk.TTInitCallback {
                    override fun success() {
                        Log.d("CapacitorTiktokTracking", "TikTok business SDK initialised")

                        Log.d("CapacitorTiktokTracking", "TikTok business SDK starts tracking...")
                        TikTokBusinessSdk.startTrack()

                        val result = JSObject()
                        result.put("message", "TikTok business SDK initialised")
                        call.resolve(result)
                    }

                    override fun fail(code: Int, msg: String) {
                        Log.d(
                            "CapacitorTiktokTracking",
                            "TikTok business SDK failed to initialise with code: $code and message: $msg"
                        )
                        // Rejects with both values in the message, for example code 3 and msg "x"
                        // give "code: 3, message: x".
                        call.reject("code: $code, message: $msg")
                    }
                })
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            call.reject(e.message)
        }
    }

    @PluginMethod
    fun trackEvent(call: PluginCall) {
        val event = call.getString("event")
        // A missing event name rejects and returns before anything is sent to the SDK.
        if (event == null) {
            call.reject("Event name is required")
            return
        }
        call.getObject("eventValues", null)

        Log.d("CapacitorTiktokTracking", "Tracking event: $event")

        // The event carries only its name and no properties.
        TikTokBusinessSdk.trackTTEvent(TTBaseEvent.newBuilder(event).build())
        call.resolve()
    }
}
