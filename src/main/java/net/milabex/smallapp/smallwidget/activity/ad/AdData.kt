/*
 * Holds the ad screen's bindable state, which is whether a video is ready and the ad-free limit as
 * display text.
 */
package net.milabex.smallapp.smallwidget.activity.ad

import android.databinding.BaseObservable
import android.databinding.Bindable

import java.util.Calendar

import net.milabex.smallapp.smallwidget.BR
import net.milabex.smallapp.smallwidget.util.format

class AdData : BaseObservable() {
    @get:Bindable
    var adReady = false
        set(value) {
            field = value
            // Bound views refresh on every assignment.
            notifyPropertyChanged(BR.adReady)
        }
    @get:Bindable
    var adLimit: String = ""

    /**
     * Turns epoch milliseconds into local year/month/day hour:minute text, adding one to MONTH
     * because Calendar counts months from zero. Null keeps the previous text. adLimit is notified
     * by hand because its own setter does not notify.
     */
    fun setLimit(value: Long?) {
        when (value) {
            null -> return
            else -> {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = value
                adLimit = listOf(
                        calendar[Calendar.YEAR].toString(),
                        (calendar[Calendar.MONTH] + 1).format(2),
                        calendar[Calendar.DAY_OF_MONTH].format(2)
                ).joinToString("/") + " " + listOf(
                        calendar[Calendar.HOUR_OF_DAY].format(2),
                        calendar[Calendar.MINUTE].format(2)
                ).joinToString(":")
                notifyPropertyChanged(BR.adLimit)
            }
        }

    }
}
