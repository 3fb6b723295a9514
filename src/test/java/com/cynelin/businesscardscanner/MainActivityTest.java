/*
 * Checks that launching MainActivity registers each plugin listed in the capacitor.plugins.json
 * asset. Each must be registered under the name in its class's CapacitorPlugin annotation, with an
 * instance of that very class.
 */
package com.cynelin.businesscardscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.getcapacitor.Bridge;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchRegistersEveryListedPluginByItsJavaScriptName() throws Exception {
        PageBridge page = PageBridge.launch();
        Bridge bridge = page.activity.getBridge();

        JSONArray listed;
        try (InputStream in = page.activity.getAssets().open("capacitor.plugins.json")) {
            listed = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The asset must list exactly seven plugins, so changing the list means updating this
        // count.
        assertEquals(7, listed.length());
        for (int i = 0; i < listed.length(); i++) {
            Class<?> pluginClass = Class.forName(listed.getJSONObject(i).getString("classpath"));
            String name = pluginClass.getAnnotation(com.getcapacitor.annotation.CapacitorPlugin.class).name();
            // The plugin name is the failure message, so a failure names the plugin that was not
            // registered.
            assertNotNull(name, bridge.getPlugin(name));
            assertEquals(pluginClass, bridge.getPlugin(name).getInstance().getClass());
        }
    }
}
