package com.evlevan.crossdj.billing

/**
 * Stand-in for the billing controller, which talks to the store's billing service that can't run
 * here. It answers unpaid: nothing purchased, no free trial, no currency and no prices, until a
 * test's own call sets them.
 */
class CrossBillingController private constructor() {

    var isEligibleForFreeTrial = false
    val purchasedSkus = mutableSetOf<String>()
    var currency: String? = null
    var featurePackTotalPrice = 0.0
    val prices = mutableMapOf<String, String>()

    fun isInappPurchased(sku: String?): Boolean = sku in purchasedSkus

    fun getInappPrice(sku: String): String? = prices[sku]

    companion object {
        val instance = CrossBillingController()
    }
}
