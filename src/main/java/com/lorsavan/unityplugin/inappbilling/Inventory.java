/*
 * Holds one query's verified purchases and product details in two maps that are keyed by SKU and
 * keep insertion order. Only this package can add to them, and a second entry for a SKU replaces
 * the first.
 */
package com.lorsavan.unityplugin.inappbilling;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: the verified purchases and the product details, by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }

    /**
     * Returns a copy, so changing it leaves the inventory as it was.
     */
    public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(mPurchaseMap.values()); }

    void addSkuDetails(SkuDetails details) { mSkuMap.put(details.getSku(), details); }

    void addPurchase(Purchase purchase) { mPurchaseMap.put(purchase.getSku(), purchase); }
}
