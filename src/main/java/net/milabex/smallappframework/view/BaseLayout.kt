/*
 * A frame layout that reports an enabled or disabled state from touches and forwards quick
 * back-key presses. Any touch passing down to its children reports enabled, while a touch reaching
 * its own handler outside its on-screen bounds reports disabled, both through one
 * EnableChangedListener. Back presses are timed from key down to key up, and only short ones reach
 * the BackPressListener.
 */
package net.milabex.smallappframework.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.FrameLayout
import net.milabex.smallappframework.listener.BackPressListener

class BaseLayout : FrameLayout {
    var enableListener: EnableChangedListener? = null
    private var backPressListener: BackPressListener? = null
    private var backPressTime: Long = System.currentTimeMillis()

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    /**
     * Runs for every touch headed to the children; it only reports enabled and returns false so
     * the children still receive the event.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        enableListener?.onChanged(true)
        return false
    }

    /**
     * 枠外をタッチした場合は、編集モードを終了
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            val screen = IntArray(2)
            getLocationOnScreen(screen)
            val left = screen[0]
            val top = screen[1]
            val right = left + width
            val bottom = top + height
            // Edges count as outside: with left 100 and width 200, right is 300, so a rawX of 300
            // reports disabled.
            if (event.rawX <= left || event.rawY <= top || event.rawX >= right || event.rawY >= bottom) {
                //枠外
                enableListener?.onChanged(false)
            }
        }
        return super.onTouchEvent(event)
    }

    fun setOnEnableChangedListener(listener: EnableChangedListener) {
        enableListener = listener
    }

    public override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK) {
            when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    backPressTime = System.currentTimeMillis()
                }
                KeyEvent.ACTION_UP -> {
                    // Only a release within one second of the press fires; a down at t and an up
                    // at t+1200 ms is ignored, and the event always continues to super.
                    if (System.currentTimeMillis() - backPressTime < 1000) {
                        backPressListener?.onBackPress()
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    fun setOnBackPressListener(listener: BackPressListener) {
        backPressListener = listener
    }


    //枠外をタッチしたときに
    interface EnableChangedListener {
        fun onChanged(isEnable: Boolean)
    }
}
