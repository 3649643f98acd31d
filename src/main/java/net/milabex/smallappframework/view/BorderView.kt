/*
 * A resizable frame that inflates a border layout, colours its four border strips and corner edge
 * by the enable state, and lets the user drag the corner edge to change its own width and height.
 * A down on the edge stores a copy of the event and adds 500 px right and bottom margins. Each
 * later move sets the size from the finger position. Up or cancel clears the margins, reports the
 * final size to listener.sizeChangedListener and drops the stored event.
 */
package net.milabex.smallappframework.view

import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import net.milabex.smallappframework.R

class BorderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    private val borderLayout: View
    val smallAppEdge: EdgeView
    /**
     * Copy of the down event on the edge; null while no drag is in progress, and moves arriving
     * while it is null are not consumed.
     */
    private var firstEvent: MotionEvent? = null

    private val border_top: View
    private val border_bottom: View
    private val border_left: View
    private val border_right: View
    /**
     * Colours read by the enable setter; changing them repaints nothing until enable is assigned
     * again.
     */
    var enableTrueColor: Int = 0
    var enableFalseColor: Int = 0
    val listener: ListenerInfo

    /**
     * Setting this repaints all four strips and the edge with the matching colour, even when the
     * value is unchanged.
     */
    var enable: Boolean = false
        set(enable) {
            field = enable
            val borderColor = if (enable) this.enableTrueColor else this.enableFalseColor
            this.border_top.setBackgroundColor(borderColor)
            this.border_bottom.setBackgroundColor(borderColor)
            this.border_left.setBackgroundColor(borderColor)
            this.border_right.setBackgroundColor(borderColor)
            this.smallAppEdge.setBackgroundColor(borderColor)
        }

    inner class ListenerInfo {
        var sizeChangedListener: SizeChangedListener? = null
    }

    init {
        this.borderLayout = View.inflate(context, R.layout.smallapp_border_layout, null)
        val framelayout_param = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        this.addView(this.borderLayout, framelayout_param)
        this.smallAppEdge = this.findViewById(R.id.smallApp_Edge)
        Handler().post { this@BorderView.smallAppEdge.setBackgroundColor(this@BorderView.enableTrueColor) }
        this.smallAppEdge.setOnTouchListener { v, event ->
            if (event != null) {
                val downEvent = firstEvent
                if (event.action == MotionEvent.ACTION_DOWN) {
                    //右と下に500pxのマージンを付ける
                    val param = this@BorderView.layoutParams as ViewGroup.MarginLayoutParams
                    param.bottomMargin = 500
                    param.rightMargin = 500
                    this@BorderView.layoutParams = param
                    // MotionEvent.obtain makes a copy, since the framework may reuse the event it
                    // passes in.
                    firstEvent = MotionEvent.obtain(event)
                    true
                } else if (downEvent == null) {
                    false
                } else {
                    val screen = screenPoint
                    // Width keeps the finger's offset from the edge's right side at the moment of
                    // the down, measured from this view's left on screen, and never drops below
                    // minimumWidth; for example, with the view at x 100, an edge 40 wide, a down
                    // at x 10 inside the edge and the finger now at rawX 400, the width is 400 +
                    // 30 - 100 = 330.
                    val width = Math.max(this@BorderView.minimumWidth.toFloat(), event.rawX + (v.width - downEvent.x) - screen.x)
                    val height = Math.max(this@BorderView.minimumHeight.toFloat(), event.rawY + (v.height - downEvent.y) - screen.y)
                    val layoutParams = this@BorderView.layoutParams
                    layoutParams.height = height.toInt()
                    layoutParams.width = width.toInt()
                    // Reassigning the layout params is what applies the new size.
                    this@BorderView.layoutParams = layoutParams
                    //動作終了
                    if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                        val param = this@BorderView.layoutParams as ViewGroup.MarginLayoutParams
                        param.bottomMargin = 0
                        param.rightMargin = 0
                        this@BorderView.layoutParams = param
                        // Reported once per drag, as floats, while the layout itself received the
                        // truncated integers.
                        this@BorderView.listener.sizeChangedListener?.sizeChanged(width, height)
                        firstEvent = null
                    }
                    true
                }
            } else {
                false
            }
        }

        this.border_top = this.findViewById(R.id.smallApp_border_top)
        this.border_bottom = this.findViewById(R.id.smallApp_border_bottom)
        this.border_left = this.findViewById(R.id.smallApp_border_left)
        this.border_right = this.findViewById(R.id.smallApp_border_right)

        // The four strips and both colours must exist before enable is assigned below, because its
        // setter uses all of them.
        this.enableTrueColor = this.resources.getColor(R.color.smallAppBorderEnable_true)
        this.enableFalseColor = this.resources.getColor(R.color.smallAppBorderEnable_false)
        this.listener = ListenerInfo()


        // The enable XML attribute defaults to false, and the typed array is recycled once it has
        // been read.
        val typeArr = context.theme.obtainStyledAttributes(attrs, R.styleable.BorderView, 0, 0)
        enable = typeArr.getBoolean(R.styleable.BorderView_enable, false)
        typeArr.recycle()
    }

    /**
     * Top-left corner of this view on screen, read again on each move of the drag.
     */
    private val screenPoint: Point
        get() {
            val location = IntArray(2)
            super.getLocationOnScreen(location)
            return Point(location[0], location[1])
        }

    interface SizeChangedListener {
        fun sizeChanged(width: Float, height: Float)
    }
}
