/*
 * A Handler that, after startTimeout, calls the listener's onClosed once the delay passes, but
 * only while the activity is still referenced; the weak reference lets that activity be collected.
 */
package com.lorratix.adfactory

import android.app.Activity
import android.os.Handler
import android.os.Message
import com.lorratix.adfactory.listener.CloseListener
import java.lang.ref.WeakReference

class TimeoutHandler(activity: Activity, listener: CloseListener) : Handler() {

    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    private var timeoutSeconds = 0
    private var timeoutMessageId = 0
     private val listener: CloseListener = listener

    private fun cancelTimeout() {
        removeMessages(timeoutMessageId)
    }

    fun startTimeout() {
        println("XwAds_ClearHandler : Start")
        // timeoutSeconds is 0, so the delay is 0 ms and the message is handled on the looper's
        // next pass.
        sendEmptyMessageDelayed(timeoutMessageId, timeoutSeconds * 1000L)
    }

    override fun handleMessage(msg: Message) {
        if (activityRef.get() != null) {
            println("XwAds_ClearHandler : TimeOut")
            listener.onClosed()
            cancelTimeout()
        }
    }

}
