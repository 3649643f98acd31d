/*
 * Reports a view's new width and height together with the previous ones.
 */
package net.milabex.smallappframework.listener

/**
 * 画面表示の際に、見た目のサイズが確定したら、ここから通知される
 */
interface SizeChangedListener {
    fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)
}
