/*
 * Defines an activity that inherits all its behavior from Capacitor's BridgeActivity, since the
 * empty class body overrides nothing.
 */
package com.cynelin.businesscardscanner;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {}
