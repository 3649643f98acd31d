/*
 * Stand-in for the Crashlytics crash reporter (not served here): an exception it is given goes to
 * the log.
 */
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    @JvmStatic
    fun logException(throwable: Throwable) {
        Log.e("Crashlytics", "logException", throwable)
    }
}
