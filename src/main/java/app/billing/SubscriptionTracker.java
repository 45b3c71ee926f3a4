/*
 * Logs a Branch subscribe event for a purchase, using its order ID as the transaction ID and the
 * SKU description as the description.
 */
package app.billing;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;

public class SubscriptionTracker {

    public static void trackSubscription(final Context context, final Purchase purchase, final SkuDetails skuDetails) {
        // Both purchase and skuDetails are dereferenced, so neither may be null.
        new BranchEvent(BRANCH_STANDARD_EVENT.SUBSCRIBE)
                .setTransactionID(purchase.getOrderId())
                .setDescription(skuDetails.getDescription())
                .addCustomDataProperty("registrationID", "12345")
                .logEvent(context);
    }
}
