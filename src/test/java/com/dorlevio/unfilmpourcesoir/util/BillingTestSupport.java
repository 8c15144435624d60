package com.dorlevio.unfilmpourcesoir.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import standin.billing.BillingActivity;
import standin.billing.BillingService;

/**
 * Test-only control of the billing stand-in, which answers unpaid. setPaid() installs a stand-in
 * that takes payments, so that a purchase flow completes as paid and the product is then owned;
 * reset() puts back an unpaid one with nothing owned (call it after each test that used setPaid).
 * completePurchaseFlow(activity) runs the stand-in's purchase screen that the activity started
 * and hands its answer to the activity's onActivityResult, as Android does.
 */
public final class BillingTestSupport {

    private BillingTestSupport() {
    }

    public static void setPaid() {
        install(new BillingService() {
            @Override
            protected boolean charge(String sku) {
                return true;
            }
        });
    }

    public static void reset() {
        install(new BillingService() {
        });
    }

    public static void completePurchaseFlow(Activity activity) {
        ShadowActivity.IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(BillingActivity.class, flow.intent).create().get();
        Intent answer = shadowOf(screen).getResultIntent();
        shadowOf(activity).receiveResult(flow.intent, shadowOf(screen).getResultCode(), answer);
    }

    private static void install(BillingService service) {
        try {
            Field instance = BillingService.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
