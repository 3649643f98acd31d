package net.milabex.smallapp.smallwidget

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/**
 * What the host does in these tests: installed widget providers bound to app widget ids.
 */
val app: Application get() = RuntimeEnvironment.getApplication()

const val LOGO_COLOR = 0xFF3F51B5.toInt()
const val ERROR_COLOR = 0xFF212121.toInt()

/** The host's part of a floating window: the overlay permission and the app icon it hands out. */
fun allowOverlays() {
    ShadowSettings.setCanDrawOverlays(true)
    shadowOf(app.packageManager).setApplicationIcon(app.packageName, app.getDrawable(R.mipmap.small_app_logo))
}

fun provider(label: String, configure: ComponentName? = null) = AppWidgetProviderInfo().apply {
    provider = ComponentName(app.packageName, "$label.Provider")
    this.label = label
    icon = R.mipmap.small_app_logo
    this.configure = configure
}

fun bindWidget(appWidgetId: Int, info: AppWidgetProviderInfo) =
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(appWidgetId, info)

/** The colour at the centre of a bitmap drawable (needs NATIVE graphics). */
fun Drawable.centerColor(): Int = (this as BitmapDrawable).bitmap.let { it.getPixel(it.width / 2, it.height / 2) }
