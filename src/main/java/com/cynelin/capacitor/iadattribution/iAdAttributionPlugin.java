/*
 * Exposes a Capacitor plugin named iAdAttribution whose one method, getAttributionInfo, resolves
 * every call at once with an empty object and no fields.
 */
package com.cynelin.capacitor.iadattribution;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "iAdAttribution")
public class iAdAttributionPlugin extends Plugin {

    @PluginMethod
    public void getAttributionInfo(PluginCall call) {
        JSObject response =  new JSObject();
        call.resolve(response);
    }

}
