package com.dorlevio.unfilmpourcesoir.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product bought, read from the billing service's JSON purchase data.
 */
public class Purchase {
    String mSku;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
    }

    public String getSku() { return mSku; }
}
