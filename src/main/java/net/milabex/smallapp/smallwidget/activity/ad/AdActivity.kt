/*
 * Lets the user watch a rewarded video to earn an ad-free hour. onCreate binds an AdData to the
 * layout, wires the show button and the ad listener, and starts the first load. The listener sets
 * AdData.adReady as loads finish or ads close, and a reward writes a new limit to both AdData and
 * ApplicationSettings. The RewardedVideoAd instance is paused, resumed and destroyed along with
 * the activity.
 */
package net.milabex.smallapp.smallwidget.activity.ad

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

import java.util.Calendar

import net.milabex.smallapp.smallwidget.ApplicationSettings
import net.milabex.smallapp.smallwidget.R
import net.milabex.smallapp.smallwidget.databinding.ActivityAdBinding

class AdActivity : AppCompatActivity() {
    private val data = AdData()
    private lateinit var settings: ApplicationSettings
    private lateinit var mRewardedVideoAd: RewardedVideoAd
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settings = ApplicationSettings(this)
        // Shows any stored limit at once; null, meaning unset or out of range, leaves the text
        // blank.
        data.setLimit(settings.adLimit)

        val binding: ActivityAdBinding = DataBindingUtil.inflate<ActivityAdBinding>(LayoutInflater.from(this), R.layout.activity_ad, null, false)
        setContentView(binding.root)
        setSupportActionBar(binding.toolBar)
        binding.data = data
        binding.adShow.setOnClickListener {
            // A click before a load completes only shows a toast, and nothing is queued.
            when (mRewardedVideoAd.isLoaded) {
                true -> {
                    mRewardedVideoAd.show()
                }

                false -> {
                    Toast.makeText(this@AdActivity, this@AdActivity.resources.getString(R.string.ad_nothing), Toast.LENGTH_LONG).show()
                }
            }
        }

        val rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        mRewardedVideoAd = rewardedVideoAd
        rewardedVideoAd.setRewardedVideoAdListener(object : RewardedVideoAdListener {
            override fun onRewardedVideoAdClosed() {
                data.adReady = false
                // Requests the next video right away so the button works again once it loads.
                rewardedVideoAd.loadAd(this@AdActivity.resources.getString(R.string.ad_movie), AdRequest.Builder().build())
            }

            override fun onRewardedVideoAdLeftApplication() {}
            override fun onRewardedVideoAdLoaded() {
                data.adReady = true
            }

            override fun onRewardedVideoAdOpened() {}
            override fun onRewardedVideoStarted() {}
            override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {}
            // The reward sets the limit to one hour from now. ApplicationSettings returns it only
            // while it is no later than now plus no_ad_hour hours.
            override fun onRewarded(reward: RewardItem) {
                data.adReady = false
                val value = Calendar.getInstance().apply {
                    add(Calendar.HOUR, 1)
                }.timeInMillis
                data.setLimit(value)
                settings.adLimit = value
                Toast.makeText(this@AdActivity, this@AdActivity.resources.getString(R.string.ad_removed_description), Toast.LENGTH_LONG).show()
            }
        })
        // This is the first load; later loads start from onRewardedVideoAdClosed.
        rewardedVideoAd.loadAd(resources.getString(R.string.ad_movie), AdRequest.Builder().build())
    }

    override fun onResume() {
        // The ad instance, set in onCreate, follows the activity's resume, pause and destroy so it
        // is released with it.
        mRewardedVideoAd.resume(this)
        super.onResume()
    }

    override fun onPause() {
        mRewardedVideoAd.pause(this)
        super.onPause()
    }

    override fun onDestroy() {
        mRewardedVideoAd.destroy(this)
        super.onDestroy()
    }
}
