/*
 * Shows one saved home-screen widget inside a floating small-app window. A launching intent
 * carries a database row id in its extras under ID, as built by getSendBundle. onSmallAppStart
 * loads that row, checks with AppWidgetManager that the widget is still bound, shows an ad unless
 * an ad-free limit lies ahead, builds the widget view through an AppWidgetHost and colours the
 * window from the provider's theme. The host is kept in a field so onSmallAppDestroy can stop
 * listening, and the window's position and size are written back to the row then.
 */
package net.milabex.smallapp.smallwidget.service

import android.annotation.SuppressLint
import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.res.TypedArray
import android.databinding.DataBindingUtil
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.google.android.gms.ads.AdRequest

import java.util.Calendar

import net.milabex.smallapp.smallwidget.ApplicationSettings
import net.milabex.smallapp.smallwidget.R
import net.milabex.smallapp.smallwidget.databinding.MainApplicationBinding
import net.milabex.smallapp.smallwidget.db.WidgetDatabase
import net.milabex.smallapp.smallwidget.db.WidgetInfo
import net.milabex.smallapp.smallwidget.util.clashingColor
import net.milabex.smallappframework.SmallApp
import net.milabex.smallappframework.getBitmap

/**
 * The id goes to SmallApp unchanged. The ServiceN subclasses differ only in this value.
 */
abstract class BaseService(id: Int) : SmallApp(id) {
    /**
     * Stays null when onSmallAppStart exits before creating the host, so onSmallAppDestroy calls
     * stopListening through a safe call.
     */
    private var appWidgetHost: AppWidgetHost? = null
    /**
     * Left uninitialized when the row lookup fails, which is why onSmallAppDestroy checks
     * isInitialized before saving.
     */
    private lateinit var widgetInfo: WidgetInfo
    private lateinit var database: WidgetDatabase

    companion object {
        val ID = "ID"
        fun getSendBundle(widget_id: Int): Bundle {
            val bundle = Bundle()
            bundle.putInt(ID, widget_id)
            return bundle
        }
        /**
         * Gives null only for a null bundle. A bundle without the ID key yields 0, the
         * Bundle.getInt default, and row "0" is then looked up.
         */
        fun getWidgetId(bundle: Bundle?) =
                bundle?.getInt(ID)
    }

    @SuppressLint("ResourceType")
    override fun onSmallAppStart(intent: Intent?) {
        database = WidgetDatabase(applicationContext)

        // The row id is matched as a string against the ID column. Missing extras or an unmatched
        // row both fall into the run branch, which shows a toast and stops the service.
        getWidgetId(intent?.extras)?.let {
            database.getWidget(WidgetDatabase.Columns.ID, it.toString())
        }?.let {
            widgetInfo = it
        } ?: run {
            Toast.makeText(this, resources.getString(R.string.already_removed), Toast.LENGTH_LONG).show()
            startForeground(id, NotificationCompat.Builder(this,resources.getString(R.string.smallApp_notification_id)).build())
            stopSelf()
            return
        }

        val appWidgetManager = AppWidgetManager.getInstance(applicationContext)

        // A null result means the widget id is no longer bound to a provider. Startup then takes
        // the same stop path as a missing row.
        val appWidgetProviderInfo = appWidgetManager.getAppWidgetInfo(widgetInfo.widget_id) ?: run {
            startForeground(id, NotificationCompat.Builder(this,resources.getString(R.string.smallApp_notification_id)).build())
            stopSelf()
            Toast.makeText(this, resources.getString(R.string.already_uninstalled), Toast.LENGTH_SHORT).show()
            return
        }
        val binding = DataBindingUtil.inflate<MainApplicationBinding>(LayoutInflater.from(this), R.layout.main_application, null, false)
        setContentView(binding.root)
        // adLimit is compared with the current time in milliseconds. The window is ad-free only
        // while the limit lies in the future. A null limit counts as not ad-free.
        val isAdFree = ApplicationSettings(this).adLimit?.let {
            it > Calendar.getInstance().timeInMillis
        } ?: false

        // With ads shown the window header is switched off, and an ad-free window keeps it.
        smallAppWindow.attributes.isNoHeader = !isAdFree
        binding.adView.visibility = if (!isAdFree) {
            binding.adView.loadAd(AdRequest.Builder()
                    .build())
            View.VISIBLE
        } else View.GONE

        val host = AppWidgetHost(applicationContext, widgetInfo.hostId)

        // Listening lets the hosted view receive widget updates. It is paired with stopListening
        // in onSmallAppDestroy.
        host.startListening()
        val hostView = host.createView(applicationContext, widgetInfo.widget_id, appWidgetProviderInfo)
        hostView.setAppWidget(widgetInfo.widget_id, appWidgetProviderInfo)
        hostView.setPadding(0, 0, 0, 0)
        // The widget fills the container in both directions.
        hostView.layoutParams = (hostView.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        hostView.setBackgroundColor(when (widgetInfo.isBlack) {
            true -> Color.BLACK
            false -> Color.WHITE
        })
        binding.container.addView(hostView)
        // The window cannot be shrunk below the widget view's own minimum size.
        smallAppWindow.attributes.apply {
            minHeight = hostView.minimumHeight
            minWidth = hostView.minimumWidth
        }
        appWidgetHost = host

        // テーマを設定
        val packageResource = packageManager.getResourcesForApplication(appWidgetProviderInfo.provider.packageName)
        val themeResource = packageResource.newTheme()
        // Applies the theme of the provider's launcher activity, or the application's theme when
        // the activity names none; without a launcher activity the theme stays empty.
        packageManager.getLaunchIntentForPackage(appWidgetProviderInfo.provider.packageName)?.component?.run {
            themeResource.applyStyle(packageManager.getActivityInfo(this, 0).themeResource, false)
        }
        // Index 0 is the provider package's own colorPrimary attribute and index 1 is the platform
        // one.
        val styledAttributes: TypedArray? = themeResource.obtainStyledAttributes(intArrayOf(
                packageResource.getIdentifier("colorPrimary", "attr", appWidgetProviderInfo.provider.packageName),
                android.R.attr.colorPrimary))
        styledAttributes?.let {
            // Prefers the package attribute, then the platform attribute, then transparent.
            val color = it.getColor(0, it.getColor(1, Color.TRANSPARENT))
            setThemeColor(when (color) {
                // A transparent result, whether from no colour found or a truly transparent one,
                // is replaced by a colour derived from the widget icon's bitmap.
                Color.TRANSPARENT -> packageResource.getDrawable(appWidgetProviderInfo.icon).getBitmap().clashingColor
                else -> color
            })
            it.recycle()
        }
        setIcon(packageResource.getDrawable(appWidgetProviderInfo.icon))

        setTitleName(widgetInfo.name)
        setSubText(widgetInfo.name)
        show()
        // Restores the saved position. A missing width or height falls back to 500 each.
        setInitState(widgetInfo.x, widgetInfo.y,
                widgetInfo.width ?: 500,
                widgetInfo.height ?: 500)
    }

    /**
     * Back presses, new intents, display size changes and orientation changes are all ignored.
     */
    override fun onSmallAppBackPress() {
    }

    override fun onSmallAppReceiveIntent(intent: Intent) {
    }

    override fun onSmallAppDisplaySizeChanged() {
    }

    override fun onSmallAppOrientationChanged() {
    }

    override fun onSmallAppDestroy() {
        appWidgetHost?.stopListening()
        if (::widgetInfo.isInitialized) {
            // Keyed by the row id, not the widget id. The width and height here are SmallApp's
            // current window size.
            database.updateWidgetInfo(widgetInfo.id, smallAppWindow.params.x, smallAppWindow.params.y, width, height)
        }
        super.onSmallAppDestroy()
    }
}
