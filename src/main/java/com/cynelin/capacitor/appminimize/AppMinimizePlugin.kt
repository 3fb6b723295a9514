/*
 * Exposes one bridge method, "minimize", which passes the current activity to an AppMinimize
 * instance and then resolves the call with no data.
 */
package com.cynelin.capacitor.appminimize

import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin

@CapacitorPlugin(name = "AppMinimize")
class AppMinimizePlugin : Plugin() {

    private val implementation = AppMinimize()

    @PluginMethod
    fun minimize(call: PluginCall) {

        implementation.minimize(
            activity!!,
        )
        call.resolve()
    }
}
