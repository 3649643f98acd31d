package net.milabex.smallappframework.chonfigCheckManager

import android.content.Context
import android.view.View

import net.milabex.smallappframework.listener.SizeChangedListener

/**
 * The full-screen overlay view of ConfigCheckManager: each size it is laid out at goes to the
 * listener, so a rotation or a display-size change is heard.
 */
internal class ConfigCheckView(context: Context) : View(context) {
    private var sizeChangedListener: SizeChangedListener? = null

    fun setSizeChangedListener(listener: SizeChangedListener) {
        sizeChangedListener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        sizeChangedListener?.onSizeChanged(w, h, oldw, oldh)
    }
}
