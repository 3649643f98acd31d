/*
 * Callbacks for display rotation and for changes to the user's display size setting.
 */
package net.milabex.smallappframework.listener

/**
 * ディスプレイの回転とズームイン="ユーザーが設定した見た目の大きさを変える"に反応するリスナ
 */
interface DisplayConfigChangedListener {
    fun onDisplaySizeChanged()
    fun onOrientationChanged()
}
