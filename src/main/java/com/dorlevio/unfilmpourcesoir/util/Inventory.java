package com.dorlevio.unfilmpourcesoir.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The products on sale and the purchases owned, as a query of the billing service found them.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<>();
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /** Details of a product, or null when it was not asked for or is not on sale. */
    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
    public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }

    void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }
    void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
}
