/*
 * Holds the edit dialog's state: the name and two radio-style flags that are merged into isBlack.
 * setWidgetInfo seeds them. isBlack takes whichever flag last reported a non-null value.
 */
package net.milabex.smallapp.smallwidget.dialog

import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import net.milabex.smallapp.smallwidget.db.WidgetInfo

class EditDialogViewModel : ViewModel() {
    var name = MutableLiveData<String>()
    var checkedBlack = MutableLiveData<Boolean>()
    var checkedWhite = MutableLiveData<Boolean>()
    // Checking white means not black
    var isBlack = MediatorLiveData<Boolean>().apply {
        addSource(checkedBlack) { if (it != null) value = it }
        addSource(checkedWhite) { if (it != null) value = !it }
    }

    fun setWidgetInfo(widgetInfo: WidgetInfo) {
        name.value = widgetInfo.name
        // Only the flag for the current colour is set to true, and the other flag stays null.
        if (widgetInfo.isBlack) {
            checkedBlack.value = true
        } else if (!widgetInfo.isBlack) {
            checkedWhite.value = true
        }
    }
}
