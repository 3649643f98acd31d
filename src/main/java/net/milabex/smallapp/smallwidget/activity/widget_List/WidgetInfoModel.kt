/*
 * Holds the display state of one widget row for data binding. The name comes from the stored
 * WidgetInfo, and the icon starts as an error drawable until setWidgetId replaces it with the
 * provider's own icon. Each setter stores the value and then notifies its BR field, so bound views
 * refresh.
 */
package net.milabex.smallapp.smallwidget.activity.widget_List

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.pm.PackageManager
import android.databinding.BaseObservable
import android.databinding.Bindable
import android.graphics.drawable.Drawable

import net.milabex.smallapp.smallwidget.BR
import net.milabex.smallapp.smallwidget.R
import net.milabex.smallapp.smallwidget.db.WidgetInfo

class WidgetInfoModel(val context: Context, item: WidgetInfo): BaseObservable() {

    @get:Bindable var isEditMode: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.editMode)
        }
    @get:Bindable var name = item.name
        set(value) {
            field = value
            notifyPropertyChanged(BR.name)
        }
    @get:Bindable var icon: Drawable? = context.resources.getDrawable(R.drawable.ic_error_black)
        set(value) {
            field = value
            notifyPropertyChanged(BR.icon)
        }


    @Throws(PackageManager.NameNotFoundException::class, Exception::class)
    fun setWidgetId(widget_id: Int) {
        val info = AppWidgetManager.getInstance(context).getAppWidgetInfo(widget_id)
        try {
            // The icon is read from the provider app's resources, since info.icon is a resource id
            // in that package rather than in this one. A missing provider package becomes
            // NameNotFoundException, and any failure in the block is only logged, so the error
            // icon stays shown.
            val providerResources = context.packageManager.getResourcesForApplication(
                    info.provider?.packageName ?: throw PackageManager.NameNotFoundException()
            )
            icon = providerResources.getDrawable(info.icon)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
