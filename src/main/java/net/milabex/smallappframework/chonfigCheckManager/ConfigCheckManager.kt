/*
 * Adds a full-screen overlay view that cannot be touched or focused, and uses it to watch the
 * display size. When the view is resized, the shared displaySize point is refreshed in place. The
 * listener then hears either an orientation change or a plain size change. The view's screen
 * position and the status bar height give origin offsets through the two computed properties.
 * destroy removes the overlay and should be the last call.
 */
package net.milabex.smallappframework.chonfigCheckManager

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager

import net.milabex.smallappframework.DisplaySize
import net.milabex.smallappframework.listener.DisplayConfigChangedListener
import net.milabex.smallappframework.listener.SizeChangedListener

internal class ConfigCheckManager(val context: Context, val listener: DisplayConfigChangedListener) {
    /**
     * The same object is refilled by getSize on every resize, so a caller holding a reference to
     * it sees later values.
     */
    val displaySize: DisplaySize

    private val view: ConfigCheckView
    private var params: WindowManager.LayoutParams
    private val windowManager: WindowManager
    private val statusBarHeight: Float

    /**
     * The backing field is never read, and the getter always recomputes the value: a view placed
     * at screen x 48 yields -48.
     */
    var relativeOriginLeft: Int = 0
        get() {
            val location = IntArray(2)
            view.getLocationOnScreen(location)

            return -location[0]
        }
    /**
     * Example: with a view height of 1920, a status bar of 72 and a display height of 1920, the
     * sum 1992 exceeds 1920, so the result is -72; otherwise it is 0.
     */
    var relativeOriginTop: Int = 0
        get() {
            return when (view.height + statusBarHeight > displaySize.y) {
                true -> -statusBarHeight.toInt()
                false -> 0
            }
        }

    init {
        // Reads the platform's status bar height dimension; the value is kept in pixels for the
        // comparison in relativeOriginTop.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        statusBarHeight = context.resources.getDimensionPixelSize(resourceId).toFloat()

        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // The window type depends on the API level. MATCH_PARENT makes the overlay follow the
        // screen size, and the not-touchable and not-focusable flags let all input pass through to
        // what lies beneath.
        @Suppress("DEPRECATION")
        params = WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                },
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                        WindowManager.LayoutParams.FLAG_FULLSCREEN or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT).apply {
            gravity = Gravity.TOP or Gravity.LEFT
        }

        view = ConfigCheckView(context)
        view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        view.setSizeChangedListener(object : SizeChangedListener {
            override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
                windowManager.defaultDisplay.getSize(displaySize)
                // The first layout reports an old size of 0, so nothing fires until a real earlier
                // size exists.
                if (minOf(oldw, oldh) > 0) {
                    // The orientation counts as changed when the new and old aspect ratios point opposite ways
                    val isLandscape = w > h
                    val wasPortrait = oldw < oldh
                    // Example: going from 1080x1920 to 1920x1080 sets both flags true, which
                    // counts as an orientation change; going from 1080x1920 to 1080x1800 gives
                    // false against true, which counts as a size change.
                    val isOrientationChanged = isLandscape == wasPortrait
                    if (isOrientationChanged) {
                        listener.onOrientationChanged()
                    } else {
                        listener.onDisplaySizeChanged()
                    }
                }
            }
        })
        windowManager.addView(view, params)
        displaySize = DisplaySize(0, 0)
        windowManager.defaultDisplay.getSize(displaySize)
    }

    /**
     * removeView throws IllegalArgumentException when the view is not attached; swallowing it
     * means a repeated destroy does nothing.
     */
    fun destroy() {
        try {
            windowManager.removeView(view)
        } catch (e: IllegalArgumentException) {
        }
    }
}
