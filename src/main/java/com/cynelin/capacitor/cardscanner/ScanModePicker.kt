/*
 * Renders a row of scan mode choices and reports taps through OnModeChangeListener. The selected
 * index is Compose state kept by remember, so it survives recomposition and sets each label's
 * colours. A tap writes that state first, then calls the listener with the same index.
 */
package com.cynelin.capacitor.cardscanner

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/**
 * List order fixes the indices passed to onChange: 0 is the card choice and 1 the QR code choice.
 */
private val scanModeLabels = listOf("Card", "QR code")

/**
 * Two choices, "Card" (index 0, selected at first) and "QR code" (index 1). Tapping one selects it
 * and passes its index to onChange.
 */
@Composable
fun ScanModePicker(onChange: OnModeChangeListener) {
    var selectedIndex by remember { mutableIntStateOf(0) }
    // The row's translucent dark background frames both labels. The selected label is drawn black
    // on white; the other is white on transparent.
    Row(modifier = Modifier.background(Color(0x99000000)).padding(4.dp)) {
        scanModeLabels.forEachIndexed { index, label ->
            val selected = index == selectedIndex
            BasicText(
                text = label,
                style = TextStyle(color = if (selected) Color.Black else Color.White),
                modifier = Modifier
                    .background(if (selected) Color.White else Color.Transparent)
                    .clickable {
                        selectedIndex = index
                        // Runs on every tap, even on the choice already selected, so the listener
                        // can receive the same index twice.
                        onChange.onModeChanged(index)
                    }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            )
        }
    }
}
