/*
 * Runs an Android service that hosts a floating overlay window (SmallAppWindow) and keeps itself
 * in the foreground with a notification offering Display, Hide and Finish actions. The first
 * onStartCommand creates the window, calls onSmallAppStart, creates the notification channel on O
 * and later, and calls startForeground. Later start commands go to onDialogResult, to a
 * notification action, or to onSmallAppReceiveIntent. The setters write straight into
 * smallAppWindow, so they work only once the window exists, for example from onSmallAppStart
 * onward. The companion asks for overlay permission when needed and otherwise starts the service
 * in the way the platform version requires.
 */
package net.milabex.smallappframework

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.support.annotation.CallSuper
import android.support.v4.app.NotificationCompat
import android.view.View
import android.widget.LinearLayout

import net.milabex.smallappframework.dialog.SmallAppDialogFragment
import net.milabex.smallappframework.dialog.SmallAppDialogFragmentActivity
import net.milabex.smallappframework.listener.SmallAppLifeCycle

import kotlin.jvm.JvmStatic

/**
 * id is the notification id given to startForeground, so each concrete subclass needs its own
 * value if several run at once.
 */
abstract class SmallApp(val id: Int) : Service(), SmallAppLifeCycle {
    /**
     * Stays false until the first onStartCommand. It decides whether a start command builds the
     * window or is routed to the handlers, and whether onDestroy tears the window down.
     */
    private var isStarted = false
    /**
     * Read only when getNotificationCompatBuilder runs, so setting it after startForeground does
     * not change the posted notification by itself.
     */
    private var subText: String? = null

    /**
     * windowManagerの生成など、初期化に必要なメソッド。
     * 基本的にこれは触れない想定です。
     */
    lateinit var smallAppWindow: SmallAppWindow

    /**
     * Reads the window's own state. Writes map to the window's setter for that state.
     */
    var windowState: WindowState
        @JvmName("getWindowState")
        get() = smallAppWindow.windowState
        @JvmName("setWindowState")
        set(value) = when (value) {
            // MOVING can only be reported, never requested.
            WindowState.MOVING -> throw IllegalStateException("MOVING はセットできません。")
            WindowState.NORMAL -> smallAppWindow.setWindowStateNormal()
            WindowState.MINIMIZED -> smallAppWindow.setWindowStateMinimized()
            WindowState.GONE -> smallAppWindow.setWindowStateGone()
        }

    /**
     * Size of the laid-out content view, which can differ from the values passed to setSize.
     */
    val width: Int
        get() = smallAppWindow.binding.smallAppContent.width

    val height: Int
        get() = smallAppWindow.binding.smallAppContent.height

    /**
     * Returns null, so clients cannot bind to this service.
     */
    final override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Platform callbacks are final here, so subclasses react through the SmallAppLifeCycle hooks
     * instead.
     */
    final override fun onCreate() {
        super.onCreate()
    }

    final override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
    }

    final override fun onRebind(intent: Intent) {
        super.onRebind(intent)
    }

    final override fun onUnbind(intent: Intent): Boolean {
        return super.onUnbind(intent)
    }

    final override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }

    final override fun onStart(intent: Intent, startId: Int) {
        super.onStart(intent, startId)
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    final override fun onLowMemory() {
        super.onLowMemory()
    }

    final override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            // -1 stands for "no request id". Any id of 0 or more marks the intent as a dialog
            // result.
            val requestId = intent.getIntExtra(SmallAppDialogFragment.REQUEST_ID, -1)
            if (requestId >= 0) {
                // A dialog result that arrives before the first start stops the service instead of
                // building a window for it.
                if (!isStarted) {
                    stopSelf()
                    return Service.START_NOT_STICKY
                }

                // Control falls through afterwards, so the same intent is also delivered to
                // onSmallAppReceiveIntent below.
                onDialogResult(bundle = intent.extras, requestId = requestId)
            }
        }

        if (isStarted) {
            // The action travels as an enum name under NotificationActions.name. valueOf throws
            // for any name that is not one of the three constants.
            val action = intent?.extras?.getString(NotificationActions.name, null)?.let { actionName -> NotificationActions.valueOf(actionName) }
            if (action != null) {
                // Notification actions are consumed here and never reach onSmallAppReceiveIntent.
                return when (action) {
                    NotificationActions.FINISH -> {
                        // Stopping leads to onDestroy, which removes the window because isStarted
                        // is already true.
                        stopSelf()
                        Service.START_NOT_STICKY
                    }
                    NotificationActions.DISPLAY -> {
                        windowState = WindowState.NORMAL
                        Service.START_NOT_STICKY
                    }
                    NotificationActions.HIDE -> {
                        windowState = WindowState.GONE
                        Service.START_NOT_STICKY
                    }
                }
            }

            if (intent != null) {
                onSmallAppReceiveIntent(intent)
            }
            return Service.START_NOT_STICKY
        } else {
            // The flag is set before the window exists. Any exception thrown below still leaves
            // later commands treated as already started.
            isStarted = true
            super.onStartCommand(intent, flags, startId)
        }

        // smallAppWindow is lateinit, so any member that reads it (windowState, width,
        // setContentView, getNotificationCompatBuilder) throws if it is called before this line.
        // That includes calls made before the first onStartCommand.
        smallAppWindow = SmallAppWindow(context = this, listener = this).apply {
            onCreate()
        }

        onSmallAppStart(intent)
        if (intent != null) {
            onSmallAppReceiveIntent(intent)
        }

        // On O and later, the notification needs this channel, and the channel id matches the one
        // used by getNotificationCompatBuilder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(
                    resources.getString(R.string.smallApp_notification_id),
                    resources.getString(R.string.smallApp_notification_name),
                    NotificationManager.IMPORTANCE_LOW
                ).apply {
                    enableLights(false)
                    enableVibration(false)
                    description = resources.getString(R.string.smallApp_notification_description)
                    lockscreenVisibility = Notification.VISIBILITY_PUBLIC

                    setShowBadge(false)
                }
            )
        }

        // A service started through startForegroundService must call startForeground promptly, and
        // the first start always reaches this call.
        startForeground(
            id,
            getNotificationCompatBuilder().build()
        )


        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY
    }

    /**
     * 重要なリソースを破棄する場合は、[onSmallAppDestroy] を使ってください。
     */
    final override fun onDestroy() {
        // Only tears down when the first start ran. Otherwise reading the lateinit smallAppWindow
        // would throw.
        if (isStarted) {
            smallAppWindow.onDestroy()
            onSmallAppDestroy()
        }

        super.onDestroy()
    }

    @CallSuper
    open override fun onSmallAppDestroy() {
        // Overrides must call super (CallSuper) so that the service still stops itself.
        stopSelf()
    }

    override fun onSmallAppStart(intent: Intent?) {
    }

    open override fun onSmallAppOrientationChanged() {}


    /**
     * ユーザーがバックボタンを押した時に呼び出されます。
     */
    override fun onSmallAppBackPress() {
    }

    /**
     * Receives every start intent that is not a notification action, including the very first one.
     */
    open override fun onSmallAppReceiveIntent(intent: Intent) {}

    /**
     * タスクバーのサイズの変更(回転など)が起ったときに呼ばれます。
     */
    open override fun onSmallAppDisplaySizeChanged() {}

    override fun onDialogResult(bundle: Bundle, requestId: Int) {
    }

    /**
     * Reads smallAppWindow.icon, so it throws before the first start. Each action targets the
     * concrete subclass with request codes 1, 2 and 3, which keeps the three PendingIntents
     * distinct. FLAG_UPDATE_CURRENT refreshes their extras.
     */
    fun getNotificationCompatBuilder(): NotificationCompat.Builder {
        return NotificationCompat.Builder(this, resources.getString(R.string.smallApp_notification_id))
            .setContentTitle(resources.getString(R.string.smallApp_running))
            .setSmallIcon(R.mipmap.small_app_logo)
            .setLargeIcon(smallAppWindow.icon)
            .setShowWhen(false)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setSubText(subText)
            .apply {
                addAction(
                    0,
                    resources.getString(R.string.smallApp_Display),
                    PendingIntent.getService(
                        this@SmallApp,
                        1,
                        Intent(this@SmallApp, this@SmallApp::class.java).apply {
                            putExtra(NotificationActions.name, NotificationActions.DISPLAY.name)
                        },
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
                addAction(
                    0,
                    resources.getString(R.string.smallApp_Hide),
                    PendingIntent.getService(
                        this@SmallApp,
                        2,
                        Intent(this@SmallApp, this@SmallApp::class.java).apply {
                            putExtra(NotificationActions.name, NotificationActions.HIDE.name)
                        },
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
                addAction(
                    0,
                    resources.getString(R.string.smallApp_Finish),
                    PendingIntent.getService(
                        this@SmallApp,
                        3,
                        Intent(this@SmallApp, this@SmallApp::class.java).apply {
                            putExtra(NotificationActions.name, NotificationActions.FINISH.name)
                        },
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
            }
    }

    enum class NotificationActions {
        FINISH,
        DISPLAY,
        HIDE;

        /**
         * javaClass here is the companion object's class, so the key is one fixed string shared by
         * every subclass.
         */
        companion object {
            /**
             * 通知アクションをIntentのExtraに入れる時のキー
             */
            val name: String
                get() = javaClass.name
        }
    }

    /**
     * Same as assigning WindowState.NORMAL, which calls smallAppWindow.setWindowStateNormal.
     */
    fun show() {
        windowState = WindowState.NORMAL
    }

    /**
     * Replaces any previous body content with a view that fills it, then re-applies the current
     * window params so the overlay is laid out again.
     */
    fun setContentView(view: View) {
        smallAppWindow.binding.smallAppBody.also {
            it.removeAllViews()
            it.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            smallAppWindow.windowManager.updateViewLayout(smallAppWindow.binding.root, smallAppWindow.params)
        }
    }

    /**
     * Unlike setContentView, the header view is added with default layout params.
     */
    fun setHeaderView(view: View) {
        smallAppWindow.binding.smallAppCustomHeader.also {
            it.removeAllViews()
            it.addView(view)
            smallAppWindow.windowManager.updateViewLayout(smallAppWindow.binding.root, smallAppWindow.params)
        }
    }

    /**
     * Sets the size first, then hands the position and size to the window.
     */
    fun setInitState(x: Int, y: Int, width: Int, height: Int) {
        setSize(width, height)
        smallAppWindow.setInitState(x, y, width, height)
    }

    fun setThemeColor(value: Int) {
        // Stored on the window, which decides how the colour is applied.
        smallAppWindow.themeColor = value
    }

    fun setTitleColor(value: Int) {
        smallAppWindow.binding.smallAppTitleBar.setTextColor(value)
    }

    fun setTitleName(value: String) {
        smallAppWindow.binding.smallAppTitleBar.setText(value)
    }

    fun setIcon(value: Drawable) {
        setIcon(value.getBitmap())
    }

    fun setIcon(value: Bitmap) {
        smallAppWindow.icon = value
    }

    fun setBackgroundColor(color: Int) {
        smallAppWindow.binding.smallAppContent.setBackgroundColor(color)
    }

    /**
     * 通知で使われるsubText
     */
    fun setSubText(value: String) {
        subText = value
    }

    /**
     * サイズをセットします。setInitStateの中でも呼ばれているので、呼ぶ必要はありません。
     */
    fun setSize(width: Int, height: Int) {
        smallAppWindow.setSize(width, height)
    }

    /**
     * Opens SmallAppDialogFragmentActivity in a new task, passing the dialog class name, request
     * id and small-app class name. A non-null bundle is merged in last, so its keys override those
     * three if they clash.
     */
    fun createDialog(dialogClass: Class<*>, smallAppClass: Class<*>, requestId: Int, bundle: Bundle? = null) {
        startActivity(
            Intent(this, SmallAppDialogFragmentActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(SmallAppDialogFragmentActivity.DIALOG_CLASS_NAME, dialogClass.name)
                putExtra(SmallAppDialogFragment.REQUEST_ID, requestId)
                putExtra(SmallAppDialogFragment.SMALL_APP_CLASS_NAME, smallAppClass.name)
                if (bundle != null) {
                    putExtras(bundle)
                }
            }
        )
    }

    /**
     * A service has no activity task, so FLAG_ACTIVITY_NEW_TASK is ORed into the caller's intent
     * in place, keeping its other flags.
     */
    override fun startActivity(intent: Intent?) {
        super.startActivity(
            intent?.apply {
                flags = flags or Intent.FLAG_ACTIVITY_NEW_TASK
            }
        )
    }

    override fun startActivity(intent: Intent?, options: Bundle?) {
        super.startActivity(
            intent?.apply {
                flags = flags or Intent.FLAG_ACTIVITY_NEW_TASK
            },
            options
        )
    }

    /**
     * onEach changes every intent in the caller's array in place before passing the same array on.
     */
    override fun startActivities(intents: Array<out Intent>?) {
        super.startActivities(
            intents?.onEach {
                it.flags = it.flags or Intent.FLAG_ACTIVITY_NEW_TASK
            }
        )
    }

    override fun startActivities(intents: Array<out Intent>?, options: Bundle?) {
        super.startActivities(
            intents?.onEach {
                it.flags = it.flags or Intent.FLAG_ACTIVITY_NEW_TASK
            },
            options
        )
    }

    companion object {

        /**
         * 適したやり方でサービスを開始します。
         */
        @JvmStatic
        fun startApplication(context: Context, intent: Intent) {
            // On M and later without overlay permission, the settings screen for this package is
            // opened and the service is not started. The caller must call again once permission is
            // granted.
            if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(context)
            ) {
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:${context.packageName}")
                ).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }.also { overlayPermissionIntent ->
                    context.startActivity(overlayPermissionIntent)
                }
                return
            }

            // Assignment replaces every flag already on the intent.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // O and later require startForegroundService for a service that goes to the
            // foreground, which onStartCommand satisfies through startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        /**
         * Matches running services by class name only, using the component set on intent.
         */
        @JvmStatic
        fun isStarted(context: Context, intent: Intent): Boolean {
            @Suppress("DEPRECATION")
            return (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .getRunningServices(Int.MAX_VALUE)
                .any { value -> value.service.className == intent.component.className }
        }
    }
}
