/*
 * Callback interface taking an Int index, passed to ScanModePicker as its onChange.
 */
package com.cynelin.capacitor.cardscanner

interface OnModeChangeListener {
    fun onModeChanged(index: Int)
}
