/*
 * Callbacks a small app implements to follow its lifecycle: start with the launching intent,
 * destruction, orientation and display-size changes, back presses, intents arriving while it runs,
 * and dialog results keyed by request id.
 */
package net.milabex.smallappframework.listener

import android.content.Intent
import android.os.Bundle

interface SmallAppLifeCycle {
    /**
     * SmallAppのライフサイクルイベント
     *
     * @param intent SmallAppListActivityから飛んできたintent
     */
    fun onSmallAppStart(intent: Intent?)

    /**
     * SmallAppが終了するときに呼ばれる
     */
    fun onSmallAppDestroy()

    fun onSmallAppOrientationChanged()
    fun onSmallAppDisplaySizeChanged()
    fun onSmallAppBackPress()

    /**
     * SmallAppが起動している際に、別のアクティビティから呼ばれる
     *
     * @param intent 呼び出し元から送られてきたIntent
     */
    fun onSmallAppReceiveIntent(intent: Intent)

    /**
     * DialogActivityから結果を受け取る
     */
    fun onDialogResult(bundle: Bundle, requestId: Int)
}
