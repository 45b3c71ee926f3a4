/*
 * Wraps a billing Purchase so its acknowledged flag can be forced, while the overridden accessors
 * read from the wrapped instance.
 */
package app.billing2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Purchase that forwards every accessor to the wrapped instance, apart from isAcknowledged, which
 * can be overridden.
 */
public class PurchaseWrapper extends com.android.billingclient.api.Purchase {
    public com.android.billingclient.api.Purchase purchase;
    public Boolean acknowledgedOverride;

    public PurchaseWrapper(@NonNull com.android.billingclient.api.Purchase purchase, @Nullable Boolean acknowledgedOverride) throws JSONException {
        // The superclass is built from an empty JSON object and an empty signature; any accessor
        // not overridden here reads that placeholder state, not the wrapped purchase.
        super("{}", "");
        this.purchase = purchase;
        this.acknowledgedOverride = acknowledgedOverride;
    }

    @Override
    public String getOrderId() {
        return purchase.getOrderId();
    }

    @Override
    public String getOriginalJson() {
        return purchase.getOriginalJson();
    }

    @Override
    public int getPurchaseState() {
        return purchase.getPurchaseState();
    }

    @Override
    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    @Override
    public String getSignature() {
        return purchase.getSignature();
    }

    @Override
    public boolean equals(Object obj) {
        return purchase.equals(obj);
    }

    @Override
    public ArrayList<String> getSkus() {
        return purchase.getSkus();
    }

    @Override
    public boolean isAcknowledged() {
        // A null override defers to the wrapped purchase; TRUE or FALSE is returned as is, and
        // passing null to setAcknowledgedOverride restores delegation.
        return acknowledgedOverride == null ? purchase.isAcknowledged() : acknowledgedOverride;
    }

    public void setAcknowledgedOverride(Boolean acknowledgedOverride) {
        this.acknowledgedOverride = acknowledgedOverride;
    }

    @Override
    public int hashCode() {
        // Hash code and string form come from the wrapped purchase.
        return purchase.hashCode();
    }

    @Override
    public String toString() {
        return purchase.toString();
    }
}
