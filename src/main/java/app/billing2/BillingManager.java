/*
 * Runs the app's billing flow on top of BillingRepository. The first getInstance call initializes
 * the repository with publicKey and reads the advertising ID. That ID and the ad channel go with
 * each purchase request as a JSON payload and two prefixed Base64 tokens. restorePurchases and
 * queryPurchasesFor react on the main thread through Promise listeners, passing purchases on and
 * recording subscribed or expired state in SubscriptionStatus.
 */
package app.billing2;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.common.loud.App;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.billing.HexCodec;
import app.billing.PurchaseHandler;
import app.billing.SubscriptionStatus;
import app.task.Promise;
import app.settings.AppSettings;

public class BillingManager {
    public static BillingManager instance;
    /**
     * Static and non-final, so a change affects every later queryPurchases(Activity) call.
     */
    public static String productId = "volparty199.99";
    /**
     * Stays null when reading the ID fails in getInstance, where the failure is ignored;
     * getAdIdToken then returns null and the payload omits aaid.
     */
    public String advertisingId;

    /**
     * Base64 X.509 public key handed to BillingRepository at initialization; it must decode as an
     * RSA key for SignatureVerifier.decodePublicKey.
     */
    public static String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuIljrogy5PX1APcIleFDdiJ73n8A14Y1UDukhypDqXInmqkE/5s83FcsKHEHqcaACs2eqM2QvS3trJxWfFr4ZhBTx/4EPBt/8no+boRlT6ljiHvzC4VdoNu2iYH+3TuLkLPffyTf8SG3lnuPm4EinCCDygZg1LETc02ZdyW6eMEIV19+GX2jagW05/QWLdw99llsM1zmNsCjDTmmXiqlUUK9mGZxwic8tuDPJ+Hce1wbcgfVhVJ32t4M6pXtI8vQ7Qn7031nbJwDSatMBFJIESTN6pAh0qNHRGZUJm0m7tMAsKhCLesaoM0vBrNzbajOnHXVN/JqK/GTJSN/9A2jiwIDAQAB";

    /**
     * Double-checked creation: only the first caller builds the instance.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                    // Initialization errors are printed and swallowed, so callers still get an
                    // instance.
                    try {
                        BillingRepository.initialize(App.Companion.getApp(), publicKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        instance.advertisingId = AdIdProvider.getAdvertisingIdInfo(App.Companion.getApp()).getAdId();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Asks BillingRepository each time; it does not read the premium field.
     */
    public boolean isPremium() {
        return BillingRepository.getInstance().hasPurchases();
    }

    public int mode = 0;
    public boolean premium = false;

    public final String getAdIdToken() {
        if (!TextUtils.isEmpty(advertisingId)) {
            // Dashes are removed before hex decoding, so a 36-character ID in 8-4-4-4-12 form
            // gives 32 hex digits; the bytes are Base64 encoded without padding or line breaks and
            // prefixed with "A:".
            return "A:" + Base64.encodeToString(HexCodec.hexToBytes(advertisingId.replace("-", "")), Base64.NO_PADDING | Base64.NO_WRAP);
        }
        return null;
    }

    public final String getChannelToken() {
        // Uses the platform default charset; a channel "ab" has bytes 0x61 0x62, which encode as
        // "YWI" once padding is dropped, giving "C:YWI".
        return "C:" + Base64.encodeToString(AppSettings.INSTANCE.getAdChannel().getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public final String buildPayloadJson() {
        String adChannel = AppSettings.INSTANCE.getAdChannel();
        JSONObject json = new JSONObject();
        try {
            // org.json removes a key put with a null value, so either null field is left out; any
            // exception returns "{}".
            json.put("adChannel", adChannel);
            json.put("aaid", advertisingId);
            return json.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /**
     * The returned promise is true when any list in the queried map is non-empty, and false when
     * the map is null or every list is empty; query errors and cancellation reach it through
     * mapTo.
     */
    public Promise<Boolean> restorePurchases() {
        Promise<Boolean> promise = new Promise<Boolean>();
        Promise<Map<String, List<Purchase>>> query = BillingRepository.getInstance().queryPurchases(false);
        query.addCancelListener(new Promise.CompletionListener<Map<String, List<Purchase>>>() {
            @Override
            public void onComplete(Promise<Map<String, List<Purchase>>> promise) {
                if (promise.isSuccess()) {
                    boolean found = false;
                    for (Map.Entry<String, List<Purchase>> entry : promise.getResult().entrySet()) {
                        BillingRepository.getInstance().acknowledgeAll(entry.getValue(), buildPayloadJson());
                        if (!entry.getValue().isEmpty() && !found) {
                            found = true;
                            onPurchased(entry.getValue().get(0));
                        }
                    }
                }
            }
        });
        query.addFinallyListener(new Promise.CompletionListener<Map<String, List<Purchase>>>() {
            @Override
            public void onComplete(Promise<Map<String, List<Purchase>>> promise) {
                // On success every list is passed to acknowledgeAll with a fresh payload; the
                // first non-empty list reports its first purchase, sets premium and marks the
                // subscription active.
                if (promise.isSuccess()) {
                    boolean found = false;
                    for (Map.Entry<String, List<Purchase>> entry : promise.getResult().entrySet()) {
                        BillingRepository.getInstance().acknowledgeAll(entry.getValue(), buildPayloadJson());
                        if (!entry.getValue().isEmpty() && !found) {
                            found = true;
                            onPurchased(entry.getValue().get(0));
                            premium = true;
                            SubscriptionStatus.getInstance(App.Companion.getApp().getApplicationContext()).markSubscribed();
                        } else {
                            SubscriptionStatus.getInstance(App.Companion.getApp().getApplicationContext()).markExpired();
                            premium = false;
                        }
                    }
                }
            }
        });
        // Registered after the finally listener above, so it runs after premium and
        // SubscriptionStatus are updated, in the same posted pass.
        query.mapTo(promise, new Promise.Transformer<Boolean, Map<String, List<Purchase>>>() {
            @Override
            public Boolean apply(Map<String, List<Purchase>> result) {
                if (result == null) {
                    return false;
                }
                for (Map.Entry<String, List<Purchase>> entry : result.entrySet()) {
                    if (!entry.getValue().isEmpty()) {
                        return true;
                    }
                }
                return false;
            }
        });
        return promise;
    }

    public Promise<List<Purchase>> queryPurchases(Activity activity) {
        return queryPurchasesFor(activity,
                productId
        );
    }

    public final Promise<List<Purchase>> queryPurchasesFor(Activity activity, String productId) {
        // The activity, product, payload and both tokens go to BillingRepository.purchaseSku; the
        // ad ID token may be null.
        Promise<List<Purchase>> promise = BillingRepository.getInstance().purchaseSku(activity, productId, buildPayloadJson(), getAdIdToken(), getChannelToken());
        promise.addFinallyListener(new Promise.CompletionListener<List<Purchase>>() {
            @Override
            public void onComplete(Promise<List<Purchase>> promise) {
                // Relies on a successful result holding at least one purchase, as get(0) is read
                // first.
                if (promise.isSuccess()) {
                    onPurchased(promise.getResult().get(0));
                    PurchaseHandler.handlePurchases(promise);
                    SubscriptionStatus.getInstance(App.Companion.getApp().getApplicationContext()).markSubscribed();
                }
            }
        });
        return promise;

    }

    public final void onPurchased(Purchase purchase) {
    }

}
