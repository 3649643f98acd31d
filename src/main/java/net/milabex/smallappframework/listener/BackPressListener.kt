/*
 * Callback fired when the back key is pressed.
 */
package net.milabex.smallappframework.listener

/**
 * バックキーが押されたときに呼ばれる
 */
interface BackPressListener {
    fun onBackPress()
}
