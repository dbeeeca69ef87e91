package com.evlevan.common.ads

/**
 * Stand-in for the listener of the maker's shared ad library, which is not in this repository.
 */
interface AdLoadListener {
    fun onAdLoaded(ad: Any?)
    fun onAdFailedToLoad(errorCode: Int)
}
