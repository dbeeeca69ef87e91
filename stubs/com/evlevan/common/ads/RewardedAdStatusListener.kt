package com.evlevan.common.ads

/**
 * Stand-in for the listener of the maker's shared ad library, which is not in this repository.
 */
interface RewardedAdStatusListener {
    fun onRewardedAdOpened()
    fun onRewardedAdClosed()
    fun onRewardedAdComplete()
    fun onRewardedAdFailedToShow(errorCode: Int)
}
