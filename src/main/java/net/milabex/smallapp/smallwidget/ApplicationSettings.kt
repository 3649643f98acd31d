/*
 * Keeps an ad-free expiry time, in epoch milliseconds, in the package-named SharedPreferences;
 * adLimit's getter re-reads storage on every access and filters the value, while its setter writes
 * it through.
 */
package net.milabex.smallapp.smallwidget

import android.content.Context
import android.content.SharedPreferences

import java.util.Calendar

class ApplicationSettings(val context: Context) {
    private val pref: SharedPreferences =
            context.getSharedPreferences(
                    context.packageName,
                    0
            )
    private val NAME_AD_LIMIT = "NAME_AD_LIMIT"

    var adLimit: Long? = 0L
        get() {
            // Zero is the default when nothing has been stored, so it doubles as the unset marker.
            val long = pref.getLong(NAME_AD_LIMIT, 0)
            val calendar = Calendar.getInstance()
            val noAdHour = context.resources.getInteger(R.integer.no_ad_hour)
            calendar.add(Calendar.HOUR, noAdHour)

            // A stored limit beyond the allowed ad-free period is ignored
            return when (long > calendar.timeInMillis) {
                true -> null
                false -> {
                    when (long == 0L) {
                        true -> null
                        false -> long
                    }
                }
            }
        }
        set(value) {
            // Null leaves the stored limit untouched, and apply() writes asynchronously.
            if (value == null) return
            field = value
            val editor = pref.edit()
            editor.putLong(NAME_AD_LIMIT, value)
            editor.apply()
        }
}
