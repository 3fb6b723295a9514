package com.cynelin.capacitor.appminimize

import android.app.Activity

class AppMinimize {

    /**
     * Sends the activity's task to the back, as the home button would, without finishing it.
     */
    fun minimize(activity: Activity) {
        activity.moveTaskToBack(true)
    }
}
