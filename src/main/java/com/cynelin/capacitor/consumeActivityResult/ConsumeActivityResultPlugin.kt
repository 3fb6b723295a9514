/*
 * Launches MockActivity for a result through Capacitor's activity-result handling and resolves the
 * call at once with a fixed "res" message, without waiting for the activity to return.
 */
package com.cynelin.capacitor.consumeActivityResult

import android.content.Intent
import androidx.activity.result.ActivityResult
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.ActivityCallback
import com.getcapacitor.annotation.CapacitorPlugin

@CapacitorPlugin(name = "ConsumeActivityResult")
class ConsumeActivityResultPlugin : Plugin() {

    @PluginMethod
    fun run(call: PluginCall) {
        val intent = Intent(context, MockActivity::class.java)
        // Capacitor finds the result handler by this method name, so the string must stay equal to
        // mockActivityCallback's name.
        startActivityForResult(call, intent, "mockActivityCallback")

        val result = JSObject()
        result.put("res", "Ran Activity result consumer")

        call.resolve(result)
    }

    @ActivityCallback
    fun mockActivityCallback(call: PluginCall, result: ActivityResult) {
    }
}
