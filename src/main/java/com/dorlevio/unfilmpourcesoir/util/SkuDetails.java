package com.dorlevio.unfilmpourcesoir.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product on sale, read from the billing service's JSON details.
 */
public class SkuDetails {
    String mSku;
    String mPrice;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() { return mSku; }
    /** The formatted price, currency included. */
    public String getPrice() { return mPrice; }
}
