package com.cynelin.capacitor.consumeActivityResult

import android.app.Activity
import android.os.Bundle

/**
 * Started for a result by ConsumeActivityResultPlugin.run; it finishes at once with RESULT_OK.
 */
class MockActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_OK)
        finish()
    }
}
