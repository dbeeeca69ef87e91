/*
 * Mutable record of one sample pack with no constructor, so callers fill it field by field; the
 * store adapters read these fields to bind a row.
 */
package com.evlevan.crossdj.objects;

/**
 * A sample pack of the store. priceDiscount is a percentage.
 */
public class PackStoreDesc {

    public String productID;
    public String packTitle;
    public String subCategory;
    public String priceStr;
    public int priceDiscount;
    public boolean ownedByUser;
    public int packNumSamples;
    public String artworkURL;
    public String cellArtworkURL;
}
