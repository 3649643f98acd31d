/*
 * Touch handler for a label: raw touch events plus a separate click.
 */
package net.milabex.smallappframework.listener

import android.view.MotionEvent
import android.view.View

interface LabelTouchListener {
    fun onTouch(view: View, event: MotionEvent): Boolean
    fun onClick()
}
