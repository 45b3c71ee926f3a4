package app.billing;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import io.branch.referral.util.BRANCH_STANDARD_EVENT;

public class SubscriptionTracker {

    public static void trackSubscription(final Context context, final Purchase purchase, final SkuDetails skuDetails) {
        // Sends a subscribe event built from the purchase and its SKU details, with a fixed
        // registration id.
        new e.a.a.k0.a(BRANCH_STANDARD_EVENT.SUBSCRIBE)
                .j(purchase.a())
                .i(skuDetails.a())
                .f("registrationID", "12345")
                .h(context);
    }
}
