/*
 * Checks the ad-free hour from the user's side. The ad screen is opened through the start screen's
 * menu. The rewarded-video listener is taken out of the ad instance and called directly to play a
 * load and a reward. The screen's lines, the latest toast and the stored settings are then read
 * back. The reward test ends by opening a floating window, which must hide its banner while the
 * hour runs.
 */
package net.milabex.smallapp.smallwidget

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAdListener

import java.util.Calendar

import net.milabex.smallapp.smallwidget.activity.StartActivity
import net.milabex.smallapp.smallwidget.activity.ad.AdActivity
import net.milabex.smallapp.smallwidget.db.WidgetDatabase

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * The ad-free hour. The ad service is the stand-in, which never has an ad; the rewarded
 * video's listener is driven from here.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1000dp")
class AdTest {
    /**
     * Goes through the real menu click, so AdActivity receives the intent that StartActivity
     * builds.
     */
    private fun openFromMenu(): AdActivity {
        val start = Robolectric.setupActivity(StartActivity::class.java)
        shadowOf(start).clickMenuItem(R.id.ad_remove)
        val intent = shadowOf(start).nextStartedActivity
        return Robolectric.buildActivity(AdActivity::class.java, intent).setup().get()
    }

    /**
     * Children of the layout holding the show button, in layout order: index 2 is the limit text
     * and index 3 the ready line.
     */
    private fun AdActivity.lines() = (window.decorView.findViewById<View>(R.id.adShow).parent as LinearLayout)
            .let { root -> (0 until root.childCount).map { root.getChildAt(it) } }

    /**
     * Writes a raw limit straight into the package-named preferences under NAME_AD_LIMIT, without
     * going through ApplicationSettings.
     */
    private fun storeLimit(value: Long) =
            app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).edit().putLong("NAME_AD_LIMIT", value).commit()

    @Test
    fun rewardGrantsAnAdFreeHourAndWindowsHideTheBanner() {
        val activity = openFromMenu()
        // The listener is a private field of the ad instance, so it is read by reflection.
        val listener = ReflectionHelpers.getField<RewardedVideoAdListener>(MobileAds.getRewardedVideoAdInstance(activity), "listener")
        listener.onRewardedVideoAdLoaded()
        // Runs the posted UI updates before the visibility is checked.
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, activity.lines()[3].visibility)

        // Taken before the reward, so the limit's distance from it bounds the grant: one hour
        // (3,600,000 ms) with up to a minute of slack for the test's own run time.
        val before = Calendar.getInstance().timeInMillis
        listener.onRewarded(object : RewardItem {})
        ShadowLooper.idleMainLooper()
        val limit = ApplicationSettings(app).adLimit!!
        assertTrue(limit - before in 3_600_000L..3_660_000L)
        val shown = Calendar.getInstance().apply { timeInMillis = limit }
        // The limit shows as year/month/day hour:minute. Calendar months count from 0, hence the
        // +1; for example, month index 2 prints as 03.
        assertEquals("%d/%02d/%02d %02d:%02d".format(shown[Calendar.YEAR], shown[Calendar.MONTH] + 1,
                shown[Calendar.DAY_OF_MONTH], shown[Calendar.HOUR_OF_DAY], shown[Calendar.MINUTE]),
                (activity.lines()[2] as TextView).text.toString())
        assertEquals(View.GONE, activity.lines()[3].visibility)
        assertEquals(app.getString(R.string.ad_removed_description), ShadowToast.getTextOfLatestToast())

        // A floating window opened during the ad-free hour must hide its ad view but keep its
        // header.
        allowOverlays()
        bindWidget(7, provider("Clock"))
        val row = WidgetDatabase(app).addWidget(1, 7, "Clock")
        val frame = openWindow(row.id).get().smallAppWindow.binding
        assertEquals(View.GONE, frame.smallAppBody.findViewById<View>(R.id.adView).visibility)
        assertEquals(View.VISIBLE, frame.smallAppHeader.visibility)
    }

    @Test
    fun showWithoutALoadedVideoToastsNothing() {
        val activity = openFromMenu()
        // No load callback was played, so the click can only give the ad_nothing toast.
        activity.findViewById<View>(R.id.adShow).performClick()
        assertEquals(app.getString(R.string.ad_nothing), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun storedLimitPastTheAllowedHoursOrUnsetReadsAsNone() {
        // Two hours ahead is more than the one hour a reward grants, so the settings read it as no
        // limit and the screen's limit line is empty.
        storeLimit(Calendar.getInstance().timeInMillis + 2 * 3_600_000L)
        assertNull(ApplicationSettings(app).adLimit)
        assertEquals("", (openFromMenu().lines()[2] as TextView).text.toString())
        // 0 is the unset value and also reads as null.
        storeLimit(0)
        assertNull(ApplicationSettings(app).adLimit)
    }
}
