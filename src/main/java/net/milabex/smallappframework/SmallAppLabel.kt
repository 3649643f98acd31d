/*
 * Shows an icon label in its own overlay window and turns its touches into either a click or a
 * forwarded touch stream. The constructor builds the view, installs the touch handler and adds the
 * window at once. A press keeps a copy of the down event, moves hide the label, and release
 * removes the window before comparing distance and time with that copy to call onClick or pass an
 * UP to the listener. Position setters move the window and set which edge the label faces.
 */
package net.milabex.smallappframework

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import net.milabex.smallappframework.listener.LabelTouchListener
import net.milabex.smallappframework.view.LabelView

class SmallAppLabel {

    /**
     * Click tolerances read from resources: a distance in pixels and a time in milliseconds.
     */
    private val permissible_range: Float
    private val permissible_mills: Int
    private val windowManager: WindowManager
    private val params: WindowManager.LayoutParams

    // View
    val labelView: LabelView

    /**
     * Cleared by destroy so the view is removed from the window manager only once.
     */
    private var isActive = true
    private var isDown = false
    /**
     * Copy of the last ACTION_DOWN, kept because the system reuses the event object; the older
     * copy is recycled on each new down.
     */
    private var firstEvent: MotionEvent? = null
    val context: Context

    var touchListener: LabelTouchListener? = null

    constructor(
        context : Context
        , icon: Bitmap?
        , color: Int?
    ) {
        this.context = context
        this.permissible_range = this.context.resources.getDimension(R.dimen.smallApp_label_click_permissible_range)
        this.permissible_mills = this.context.resources.getInteger(R.integer.smallApp_label_click_permissible_mills)

        val view= LabelView(this.context)
        // Without an explicit icon or color, the app's own launcher icon and the framework label
        // color are used.
        view.icon = (icon?: (this.context.packageManager.getApplicationIcon(this.context.packageName) as BitmapDrawable).bitmap)
        view.labelColor = (color?: this.context.resources.getColor(R.color.smallAppLabel))

        // Forces wrap-content in both directions whether or not the view already has layout
        // params.
        view.layoutParams = if (view.layoutParams == null) {
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            view.layoutParams.also {
                it.width = ViewGroup.LayoutParams.WRAP_CONTENT
                it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        view.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(targetView: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN ->  {
                        firstEvent?.recycle()
                        firstEvent = MotionEvent.obtain(event)
                        // Bounds are checked against the laid-out size; a touch outside it is not
                        // taken.
                        if ((event.x in 0f..view.width.toFloat()
                                && event.y in 0f..view.height.toFloat()).not()) {
                                return false
                            }

                        isDown = true
                        return if (touchListener != null) touchListener!!.onTouch(view, event) else false
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (isDown) {
                            // Only a press that began inside the label counts; once it moves, the
                            // label is hidden while the listener handles the drag.
                            view.visibility = View.GONE
                            return if (touchListener != null) touchListener!!.onTouch(view, event) else false
                        }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        if (isDown == false) { return false}
                        // The window is removed on every release that follows an accepted down,
                        // whether or not it becomes a click.
                        destroy()

                        // 2点間の距離
                        val calcDistance = { x1: Float, x2: Float, y1: Float, y2: Float ->
                            Math.sqrt(Math.pow((x1 - x2).toDouble(), 2.0) + Math.pow((y1 - y2).toDouble(), 2.0))
                        }
                        if (firstEvent != null) { //クリック判定
                            val distance = calcDistance(firstEvent!!.rawX, event.rawX, firstEvent!!.rawY, event.rawY)
                            // A click needs distance within range and either no movement or
                            // release within the time limit: with 10 px and 300 ms, 4 px in 200 ms
                            // is a click, 4 px in 500 ms is not, and 0 px after 2 s is.
                            if (distance <= this@SmallAppLabel.permissible_range && (distance == 0.0 || event.eventTime - firstEvent!!.eventTime <= this@SmallAppLabel.permissible_mills)) {
                                touchListener?.onClick()
                                return true
                            }
                        }

                        // クリックでない場合はUPとして渡す
                        return if (touchListener != null) {
                            // CANCEL is rewritten as UP so the listener sees one kind of release.
                            event.action = MotionEvent.ACTION_UP
                            touchListener!!.onTouch(view, event)
                        } else false
                    }
                }
                return false
            }
        })
        this.labelView = view

        // Overlay type depends on API level, application overlay from Android O and system alert
        // before; the flags keep the window from taking key focus and let touches outside it reach
        // windows behind.
        params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT
            , WindowManager.LayoutParams.WRAP_CONTENT
            , when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                true -> WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                false -> WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            }
            , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            , PixelFormat.TRANSLUCENT)
        // Top-left gravity makes params.x and params.y offsets from the screen's top-left corner.
        params.gravity = Gravity.LEFT or Gravity.TOP
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.addView(this@SmallAppLabel.labelView, this@SmallAppLabel.params)
    }

    /**
     * 今配置されているラベルの位置を返す
     */
    fun getX(): Int {
        return this.params.x
    }

    /**
     * 今配置されているラベルの位置を返す
     */
    fun getY(): Int {
        return this.params.y
    }

    /**
     * ラベルの向きを返す
     */
    fun getState(): LabelView.State? {
        return this.labelView.state
    }

    /**
     * リスナを設定する。
     * 既存のリスナは削除される
     */
    fun setOnTouchListener(listener: LabelTouchListener) {
        touchListener = listener
    }

    /**
     * Repeated calls do nothing after the first, since isActive gates removeView.
     */
    fun destroy() {
        if (isActive) {
            windowManager.removeView(labelView)
        }
        isActive = false
    }

    /**
     * Marks the label as facing right and moves its window to (x, y); the bottom variant below
     * differs only in the state it sets.
     */
    fun setPositionRight(x: Int, y: Int) {
        labelView.state = LabelView.State.RIGHT
        this.params.x = x
        this.params.y = y
        windowManager.updateViewLayout(labelView, params)
    }

    fun setPositionBottom(x: Int, y: Int) {
        labelView.state = LabelView.State.BOTTOM
        this.params.x = x
        this.params.y = y
        windowManager.updateViewLayout(labelView, params)
    }
}
