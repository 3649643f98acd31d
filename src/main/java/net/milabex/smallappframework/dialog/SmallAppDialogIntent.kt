/*
 * An intent aimed at SmallAppDialogFragmentActivity that stores the given dialog class's name
 * under DIALOG_CLASS_NAME.
 */
package net.milabex.smallappframework.dialog

import android.content.Context
import android.content.Intent

class SmallAppDialogIntent(context: Context, classObject: Class<*>) : Intent(context, SmallAppDialogFragmentActivity::class.java) {
    init {
        putExtra(SmallAppDialogFragmentActivity.DIALOG_CLASS_NAME, classObject.name)
    }
}
