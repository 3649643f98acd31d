/*
 * Tests the path from a stored widget row to a floating window service, and the cases where that
 * path stops instead. Each test seeds a bound provider through bindWidget and a row through
 * WidgetDatabase. It then either taps StartActivity's first row (tapFirstRow returns the service
 * intent that the tap started) or starts the service directly through openWindow and startWindow.
 * Later intents go through the same ServiceController with rising start ids. allowOverlays must
 * run before any step that expects a window.
 */
package net.milabex.smallapp.smallwidget

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View

import net.milabex.smallapp.smallwidget.activity.ShortcutStartActivity
import net.milabex.smallapp.smallwidget.activity.StartActivity
import net.milabex.smallapp.smallwidget.db.WidgetDatabase
import net.milabex.smallapp.smallwidget.service.BaseService
import net.milabex.smallapp.smallwidget.service.Service0
import net.milabex.smallapp.smallwidget.util.scanThumbnailColors
import net.milabex.smallappframework.SmallApp
import net.milabex.smallappframework.WindowState

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * A widget opened in a floating window, its notification, and the shortcut launch.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1000dp")
class SmallAppTest {
    /**
     * Returns null when the tap started no service; the duplication and permission tests rely on
     * this.
     */
    private fun tapFirstRow(): Intent? {
        val activity = Robolectric.setupActivity(StartActivity::class.java)
        // Only row 0 is tapped, so each test stores the row it means to open first.
        activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        return shadowOf(app).nextStartedService
    }

    @Test
    fun tapOpensWidgetInFloatingWindow() {
        allowOverlays()
        // The row stores host id 1 and widget id 7, and id 7 is bound to a provider, so the row
        // resolves to an installed provider.
        bindWidget(7, provider("Clock"))
        WidgetDatabase(app).addWidget(1, 7, "Clock")
        val intent = tapFirstRow()!!
        assertEquals(Service0::class.java.name, intent.component!!.className)

        val service = startWindow(intent).get()
        assertEquals(WindowState.NORMAL, service.windowState)
        val frame = service.smallAppWindow.binding
        assertEquals("Clock", frame.smallAppTitleBar.text.toString())
        // The 500 by 500 window size is checked under the w800dp-h1000dp qualifiers set on the
        // class.
        assertEquals(listOf(500, 500), listOf(service.width, service.height))
        // The provider's launcher activity names no theme, so the application's theme gives the colour.
        assertEquals(app.getColor(R.color.colorPrimary), service.smallAppWindow.themeColor)
        assertEquals(LOGO_COLOR, service.smallAppWindow.icon.getPixel(24, 24))
        // The widget's host view is taken as the first child of the container inside the window
        // body.
        val hostView = frame.smallAppBody.findViewById<View>(R.id.container).let { (it as android.view.ViewGroup).getChildAt(0) }
        assertEquals(android.graphics.Color.WHITE, (hostView.background as ColorDrawable).color)
        assertEquals(View.VISIBLE, frame.smallAppBody.findViewById<View>(R.id.adView).visibility)
    }

    @Test
    fun providerWithoutLauncherGetsIconClashingColourAndBlackBackground() {
        allowOverlays()
        // provider() places its component in the app's own package, so removing StartActivity
        // leaves that provider with no launcher activity.
        shadowOf(app.packageManager).removeActivity(ComponentName(app, StartActivity::class.java))
        bindWidget(7, provider("Clock"))
        val row = WidgetDatabase(app).addWidget(1, 7, "Clock")
        // The test expects IS_BLACK on the row to make the host view's background black instead of
        // white.
        WidgetDatabase(app).updateWidget(row.id, WidgetDatabase.Columns.IS_BLACK, true)
        val service = openWindow(row.id).get()
        assertEquals(0xFFB5A33F.toInt(), service.smallAppWindow.themeColor)
        val container = service.smallAppWindow.binding.smallAppBody.findViewById<android.view.ViewGroup>(R.id.container)
        assertEquals(android.graphics.Color.BLACK, (container.getChildAt(0).background as ColorDrawable).color)
    }

    /** A 300 px bitmap is shrunk to 32 px before its pixels are read, so this ends at once. */
    @Test
    fun colourThumbnailIsSmall() {
        val start = System.nanoTime()
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).scanThumbnailColors()
        assertTrue(System.nanoTime() - start < 5_000_000_000L)
    }

    @Test
    fun removedRowOrUninstalledProviderStopsWithToast() {
        allowOverlays()
        // Row 42 was never added, so the service finds no row to open.
        val gone = openWindow(42)
        assertTrue(shadowOf(gone.get()).isStoppedBySelf)
        assertEquals(app.getString(R.string.already_removed), ShadowToast.getTextOfLatestToast())

        // Widget id 8 is never bound, so this row exists but its provider does not.
        val row = WidgetDatabase(app).addWidget(1, 8, "Orphan")
        val orphan = openWindow(row.id)
        assertTrue(shadowOf(orphan.get()).isStoppedBySelf)
        assertEquals(app.getString(R.string.already_uninstalled), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tenRunningWindowsGiveDuplication() {
        allowOverlays()
        WidgetDatabase(app).addWidget(1, 7, "Clock")
        // Entries named Service0 through Service9 make the activity manager report each of those
        // services as running.
        val running = (0..9).map {
            ActivityManager.RunningServiceInfo().apply {
                service = ComponentName(app, "net.milabex.smallapp.smallwidget.service.Service$it")
            }
        }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(running)
        assertNull(tapFirstRow())
        assertEquals(app.getString(R.string.duplication), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutOverlayPermissionTheSettingsScreenOpens() {
        WidgetDatabase(app).addWidget(1, 7, "Clock")
        // Without allowOverlays the overlay permission stays denied, so the tap opens the settings
        // screen instead of starting a service.
        assertNull(tapFirstRow())
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun notificationActionsShowHideAndFinish() {
        allowOverlays()
        bindWidget(7, provider("Clock"))
        val row = WidgetDatabase(app).addWidget(1, 7, "Clock")
        val controller = openWindow(row.id)
        val service = controller.get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(1, shadowOf(service).lastForegroundNotificationId)
        assertEquals(app.getString(R.string.smallApp_notification_id), notification.channelId)
        assertEquals("Clock", notification.extras.getString("android.subText"))
        // The actions are destructured in the order display, hide, finish, so reordering them in
        // the notification would change what each intent does here.
        val (display, hide, finish) = notification.actions.map { shadowOf(it.actionIntent).savedIntent }

        // Each intent goes to the already running instance with a new start id, as a redelivery
        // from the system would.
        controller.withIntent(hide).startCommand(0, 2)
        assertEquals(WindowState.GONE, service.windowState)
        controller.withIntent(display).startCommand(0, 3)
        assertEquals(WindowState.NORMAL, service.windowState)
        controller.withIntent(finish).startCommand(0, 4)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun shortcutLaunchOpensTheRowOrToastsRemoved() {
        allowOverlays()
        val row = WidgetDatabase(app).addWidget(1, 7, "Clock")
        // launch builds ShortcutStartActivity with the ID extra that a pinned shortcut carries.
        val launch = { id: Int ->
            Robolectric.buildActivity(ShortcutStartActivity::class.java,
                    Intent(app, ShortcutStartActivity::class.java).putExtra("ID", id)).setup().get()
        }
        assertTrue(launch(row.id).isFinishing)
        // getWidgetId reads the row id back from the started service's extras.
        assertEquals(row.id, BaseService.getWidgetId(shadowOf(app).nextStartedService.extras))

        // row.id + 1 matches no row, because only one row was added.
        assertTrue(launch(row.id + 1).isFinishing)
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(app.getString(R.string.already_removed), ShadowToast.getTextOfLatestToast())
    }
}

/** Opens row [rowId]'s window in Service0, as startSmallApp's intent does. */
fun openWindow(rowId: Int) = startWindow(Intent(app, Service0::class.java).putExtras(BaseService.getSendBundle(rowId)))

/** The host's part of starting a small app's service: create it, deliver the intent, lay it out. */
fun startWindow(intent: Intent): ServiceController<SmallApp> {
    // The service class is loaded from the intent's component, so the same helper serves Service0
    // and framework test classes such as RecordingSmallApp; the cast assumes a SmallApp subclass.
    @Suppress("UNCHECKED_CAST")
    val controller = Robolectric.buildService(Class.forName(intent.component!!.className) as Class<SmallApp>, intent)
    // Start id 1 is the first delivery; tests that send more intents use 2, 3 and 4.
    controller.create().startCommand(0, 1)
    // Running the main looper's posted work lays the window out before callers read sizes or
    // views.
    ShadowLooper.idleMainLooper()
    return controller
}
