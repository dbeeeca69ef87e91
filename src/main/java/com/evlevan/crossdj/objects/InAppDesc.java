/*
 * Immutable value holder. The store screen builds one per purchase from its id, the price text
 * from billing and four resource ids, and the list adapter reads them back through the getters.
 */
package com.evlevan.crossdj.objects;

/**
 * One in-app purchase as the store lists it. Zero as the logo id means no logo.
 */
public class InAppDesc {

    /**
     * The same string that the store screen uses as the key when it looks up this purchase's
     * price.
     */
    private final String sku;
    /**
     * Kept exactly as billing returned it; nothing here checks for a missing price.
     */
    private final String inAppPrice;
    private final int inAppTitleResourceId;
    private final int inAppDescResourceId;
    private final int inAppLogoResourceId;
    private final int inAppBackgroundResourceId;

    public InAppDesc(String sku, String inAppPrice, int inAppTitleResourceId, int inAppDescResourceId,
            int inAppLogoResourceId, int inAppBackgroundResourceId) {
        this.sku = sku;
        this.inAppPrice = inAppPrice;
        this.inAppTitleResourceId = inAppTitleResourceId;
        this.inAppDescResourceId = inAppDescResourceId;
        this.inAppLogoResourceId = inAppLogoResourceId;
        this.inAppBackgroundResourceId = inAppBackgroundResourceId;
    }

    public String getSku() {
        return sku;
    }

    public String getInAppPrice() {
        return inAppPrice;
    }

    public int getInAppTitleResourceId() {
        return inAppTitleResourceId;
    }

    public int getInAppDescResourceId() {
        return inAppDescResourceId;
    }

    public int getInAppLogoResourceId() {
        return inAppLogoResourceId;
    }

    public int getInAppBackgroundResourceId() {
        return inAppBackgroundResourceId;
    }
}
