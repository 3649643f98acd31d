/*
 * Stand-in for the Google Mobile Ads SDK's rewarded video (not served here), with only the members
 * this app calls. No video ever loads, so none is shown and nothing is rewarded; each load reports
 * that no ad was found.
 */
package com.google.android.gms.ads.reward

import android.content.Context

import com.google.android.gms.ads.AdRequest

class RewardedVideoAd internal constructor() {
    private var listener: RewardedVideoAdListener? = null
    val isLoaded: Boolean = false

    fun setRewardedVideoAdListener(listener: RewardedVideoAdListener) {
        this.listener = listener
    }

    fun loadAd(adUnitId: String, request: AdRequest) {
        listener?.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL)
    }

    fun show() {}
    fun resume(context: Context) {}
    fun pause(context: Context) {}
    fun destroy(context: Context) {}

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}

interface RewardedVideoAdListener {
    fun onRewarded(reward: RewardItem)
    fun onRewardedVideoAdLeftApplication()
    fun onRewardedVideoAdClosed()
    fun onRewardedVideoAdFailedToLoad(errorCode: Int)
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdOpened()
    fun onRewardedVideoStarted()
}

interface RewardItem
