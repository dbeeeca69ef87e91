package com.evlevan.common.controllers

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evlevan.common.ads.AdLoadListener
import com.evlevan.common.ads.RewardedAdStatusListener

/**
 * Stand-in for the maker's shared ad library, which is not in this repository; no ad network runs
 * here. A rewarded ad loads, and plays, later on the main looper through the callbacks that a
 * network gives. Only a test's own call sets the next load or show to fail, or the next ad to
 * close before its reward.
 */
object MobileServices {

    object Ads {
        const val ERROR_NO_FILL = 3
        const val ERROR_NOT_READY = 1
        /** How long a load takes, as a network's answer does. */
        const val LOAD_MILLIS = 1000L

        var nextLoadFails = false
        var nextShowFails = false
        var nextAdClosesBeforeReward = false

        private class RewardedAd {
            var loaded = false
        }

        fun createRewardedAd(activity: Activity, unitId: String): Any = RewardedAd()

        fun loadRewardedAd(ad: Any?, listener: AdLoadListener) {
            val rewardedAd = ad as RewardedAd
            val fails = nextLoadFails
            nextLoadFails = false
            Handler(Looper.getMainLooper()).postDelayed({
                if (fails) {
                    listener.onAdFailedToLoad(ERROR_NO_FILL)
                } else {
                    rewardedAd.loaded = true
                    listener.onAdLoaded(rewardedAd)
                }
            }, LOAD_MILLIS)
        }

        fun isRewardedAdLoaded(ad: Any?): Boolean = (ad as? RewardedAd)?.loaded == true

        fun showRewardedAd(activity: Activity, ad: Any?, listener: RewardedAdStatusListener) {
            val rewardedAd = ad as? RewardedAd
            val fails = nextShowFails || rewardedAd?.loaded != true
            val closesEarly = nextAdClosesBeforeReward
            nextShowFails = false
            nextAdClosesBeforeReward = false
            Handler(Looper.getMainLooper()).post {
                if (fails) {
                    listener.onRewardedAdFailedToShow(ERROR_NOT_READY)
                } else {
                    // A rewarded ad plays once.
                    rewardedAd!!.loaded = false
                    listener.onRewardedAdOpened()
                    if (!closesEarly) listener.onRewardedAdComplete()
                    listener.onRewardedAdClosed()
                }
            }
        }

        fun destroyAd(context: Context, ad: Any?) {
            (ad as? RewardedAd)?.loaded = false
        }
    }
}
