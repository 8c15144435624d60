/*
 * Drives IabHelper through setup, an inventory query and the purchase flow, with a billing service
 * that BillingTestSupport keeps unpaid. A host activity passes every activity result to
 * handleActivityResult and records what it returns, which shows which results the helper claimed.
 * Each async call is followed by idling the main looper before its listener's output is read.
 */
package com.dorlevio.unfilmpourcesoir.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(AppTestRunner.class)
public class IabHelperTest {

    private static final String SKU = "premium_life_time_account";
    /**
     * Flow results are claimed only when they carry this code and a flow is running, as the second
     * test shows.
     */
    private static final int RC_REQUEST = 10001;

    /** Forwards its results to the helper, as ProfileActivity does through PremiumFragment. */
    public static class HostActivity extends Activity {
        IabHelper helper;
        final List<Boolean> handled = new ArrayList<>();

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Records true when the helper consumed the result, false when it left it to the
            // caller.
            handled.add(helper.handleActivityResult(requestCode, resultCode, data));
        }
    }

    private HostActivity activity;
    private final List<IabResult> results = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();

    @Before
    public void setUp() {
        // reset installs an unpaid service with nothing owned, so a paid one left by another test
        // cannot affect this one.
        BillingTestSupport.reset();
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.helper = new IabHelper(activity, "key");
        // The setup result goes in at index 0 of results, so any purchase result appended later
        // starts at index 1.
        activity.helper.startSetup(results::add);
        shadowOf(getMainLooper()).idle();
    }

    private Inventory queryInventory() throws Exception {
        List<Inventory> inventories = new ArrayList<>();
        // true asks for SKU details as well as purchases, which is what lets the price be read
        // below.
        activity.helper.queryInventoryAsync(true, Collections.singletonList(SKU), null,
                (result, inv) -> inventories.add(inv));
        shadowOf(getMainLooper()).idle();
        return inventories.get(0);
    }

    private void launchPurchase() throws Exception {
        activity.helper.launchPurchaseFlow(activity, SKU, RC_REQUEST, (result, purchase) -> {
            results.add(result);
            purchases.add(purchase);
        }, "");
    }

    @Test
    public void purchaseThroughTheBillingStandInStaysUnpaid() throws Exception {
        assertTrue(results.get(0).isSuccess());
        Inventory before = queryInventory();
        assertEquals("3,99 €", before.getSkuDetails(SKU).getPrice());
        assertFalse(before.hasPurchase(SKU));

        launchPurchase();
        // Runs the purchase screen the helper started and passes its result back through
        // HostActivity.onActivityResult.
        BillingTestSupport.completePurchaseFlow(activity);

        // The helper claimed its own request code, but the unpaid service makes the flow fail: the
        // listener gets a failure and a null purchase, and the SKU stays unowned.
        assertEquals(Collections.singletonList(true), activity.handled);
        assertTrue(results.get(1).isFailure());
        assertNull(purchases.get(0));
        assertFalse(queryInventory().hasPurchase(SKU));
    }

    @Test
    public void resultsWithAnotherRequestCodeAreLeftToTheCaller() throws Exception {
        // With no flow launched yet, even the matching request code is declined.
        activity.onActivityResult(RC_REQUEST, Activity.RESULT_OK, new Intent());
        assertFalse("no flow running", activity.handled.get(0));

        launchPurchase();
        // While a flow runs, other request codes are declined whatever their result code,
        // including a null intent, and the flow's listener is not called.
        activity.onActivityResult(123, Activity.RESULT_OK, new Intent());
        activity.onActivityResult(321, Activity.RESULT_CANCELED, null);
        assertFalse(activity.handled.get(1));
        assertFalse(activity.handled.get(2));
        assertTrue("the flow's listener waits for its own result", purchases.isEmpty());

        // The matching code ends the flow, and a cancelled result with no data reaches the
        // listener as a failure.
        activity.onActivityResult(RC_REQUEST, Activity.RESULT_CANCELED, null);
        assertTrue(activity.handled.get(3));
        assertTrue(results.get(1).isFailure());
    }
}
