// Stand-in for the Google Play billing service (not rebuilt here): a plain shop that sells the
// app's lifetime premium at a fixed price but takes no payment. Setup works, prices are given,
// nothing is owned and every purchase is declined, so the app's premium check stays in force.
// Nothing in it turns purchases paid; only test code can, by installing a subclass of its own.
package standin.billing;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 6;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String EXTRA_SKU = "SKU";
    static final String EXTRA_PAYLOAD = "PAYLOAD";

    private static BillingService instance = new BillingService();

    /** The products this shop sells, with their displayed prices. */
    private final Map<String, String> prices = new LinkedHashMap<>();
    /** Purchase data (JSON) of each product bought in this process. */
    private final Map<String, String> owned = new LinkedHashMap<>();

    protected BillingService() {
        prices.put("premium_life_time_account", "3,99 €");
    }

    public static BillingService get() {
        return instance;
    }

    /** In-app products are supported. */
    public int isBillingSupported() {
        return RESULT_OK;
    }

    /** Details (JSON with productId and price) of each asked product that is sold. */
    public List<String> getSkuDetails(List<String> skus) {
        List<String> details = new ArrayList<>();
        for (String sku : skus) {
            if (prices.containsKey(sku)) {
                details.add(json("productId", sku, "price", prices.get(sku)));
            }
        }
        return details;
    }

    /** Purchase data of the products owned. */
    public List<String> getPurchases() {
        return new ArrayList<>(owned.values());
    }

    /** The flow that buys a product: an activity whose result carries the purchase's answer. */
    public Intent getBuyIntent(Context context, String sku, String developerPayload) {
        return new Intent(context, BillingActivity.class)
                .putExtra(EXTRA_SKU, sku)
                .putExtra(EXTRA_PAYLOAD, developerPayload);
    }

    /** Answer of a purchase: RESPONSE_CODE and, once paid, the purchase data. */
    Intent buy(String sku, String developerPayload) {
        Intent answer = new Intent();
        if (!prices.containsKey(sku) || owned.containsKey(sku) || !charge(sku)) {
            return answer.putExtra(RESPONSE_CODE, RESULT_ERROR);
        }
        String purchase = json("productId", sku, "developerPayload", developerPayload,
                "purchaseToken", UUID.randomUUID().toString());
        owned.put(sku, purchase);
        return answer.putExtra(RESPONSE_CODE, RESULT_OK).putExtra(PURCHASE_DATA, purchase);
    }

    /** Takes the payment for a product. This stand-in takes none. */
    protected boolean charge(String sku) {
        return false;
    }

    private static String json(String... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }
}
