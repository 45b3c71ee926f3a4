/*
 * Reports a completed purchase as a subscription event. It looks up the SKU details for the
 * purchase, then passes both to SubscriptionTracker once that lookup completes.
 */
package app.billing;

import app.AppContextHolder;

import app.billing2.BillingRepository;
import app.task.Promise;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class PurchaseHandler {

    public static void handlePurchases(Promise<List<Purchase>> result) {
        // A failed or empty result is ignored. Only the first purchase and its first SKU are
        // tracked.
        if (result.isSuccess() && result.getResult().size() != 0) {
            final Purchase purchase = result.getResult().get(0);
            BillingRepository.getInstance()
                    .getSkuDetails(purchase.getSkus().get(0))
                    .addResultListener(new Promise.CompletionListener<SkuDetails>() {
                        @Override
                        public void onComplete(Promise<SkuDetails> result) {
                            SubscriptionTracker.trackSubscription(AppContextHolder.appContext.getApplicationContext(), purchase, result.getResult());
                        }
                    });

        }
    }
}
