/*
 * Stand-in for the Google Mobile Ads SDK (not served here), with only the members this app calls.
 * It is an ad service that never has an ad: the banner stays empty and the rewarded video never
 * loads.
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.google.android.gms.ads.reward.RewardedVideoAd

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

/**
 * The banner's place in a layout; a request finds no ad, so it shows nothing.
 */
class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {}
}

object MobileAds {
    private var rewardedVideoAd: RewardedVideoAd? = null

    /**
     * One rewarded-video instance for the whole app, as the SDK keeps it.
     */
    @JvmStatic
    fun getRewardedVideoAdInstance(context: Context): RewardedVideoAd =
            rewardedVideoAd ?: RewardedVideoAd().also { rewardedVideoAd = it }
}
