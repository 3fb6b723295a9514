/*
 * Lets view-based code host ScanModePicker by setting it as a ComposeView's content, with the
 * given listener as its onChange.
 */
package com.cynelin.capacitor.cardscanner

import androidx.compose.ui.platform.ComposeView

fun setScanModePickerView(
    composeView: ComposeView,
    modeChangeListener: OnModeChangeListener,
) {
    composeView.setContent {
        ScanModePicker(
            onChange = modeChangeListener,
        )
    }
}
