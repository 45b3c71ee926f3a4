/*
 * Looks up one SKU's details by querying it first as a subscription, then as an in-app product,
 * merging both answers into one map. run starts the subscription query; SubsQueryCallback merges
 * it and starts the in-app query on nextPromise. InAppQueryCallback merges that, stores the map
 * and time on the repository, and resolves promise with the entry for sku, null when neither type
 * knew it. An error or cancel at either step settles promise and stops the chain.
 */
package app.billing2;

import app.task.Promise;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;
import java.util.Map;

/**
 * sku信息加载
 */
public class SkuDetailsLoader implements Runnable {
	public final BillingRepository repository;
	public final Promise promise;
	public final String sku;

	public SkuDetailsLoader(BillingRepository repository, String sku, Promise promise) {
		this.repository = repository;
		this.sku = sku;
		this.promise = promise;
	}

	@Override
	public void run() {
		// Shared by both callbacks; in-app entries are put last, so they win on a shared key.
		Map<String, SkuDetails> result = new HashMap<>();
		//订阅查询
		final Promise<Map<String, SkuDetails>> subsPromise = new Promise<>();
		//内购查询
		final Promise<Map<String, SkuDetails>> inAppPromise = new Promise<>();
		//加载订阅的数据ID
		repository.loadSkuDetails(subsPromise, sku, BillingClient.SkuType.SUBS);
		//订阅回调
		subsPromise.addFinallyListener(new SubsQueryCallback(this, result, inAppPromise));
		//完成加载
		inAppPromise.addFinallyListener(new InAppQueryCallback(this, result));
	}

	public static class InAppQueryCallback implements Promise.CompletionListener<Map<String, SkuDetails>> {
		public final SkuDetailsLoader loader;
		public final Map<String, SkuDetails> result;

		public InAppQueryCallback(SkuDetailsLoader loader, Map<String, SkuDetails> result) {
			this.loader = loader;
			this.result = result;
		}

		@Override
		public void onComplete(Promise<Map<String, SkuDetails>> promise) {
			if (promise.hasError()) {
				loader.promise.setError(promise.getError());
			} else if (promise.isCancelled()) {
				loader.promise.doCancel();
			} else {
				if (promise.getResult() != null && promise.getResult().size() > 0) {
					result.putAll(promise.getResult());
				}
				// Replaces the repository map rather than merging into it, and only after both
				// queries succeeded.
				loader.repository.skuDetailsMap = result;
				loader.repository.lastSkuQueryTime = System.currentTimeMillis();
				loader.promise.setResult(result.get(loader.sku));
			}
		}
	}

	public static class SubsQueryCallback implements Promise.CompletionListener<Map<String, SkuDetails>> {
		public final SkuDetailsLoader loader;
		public final Map<String, SkuDetails> result;
		public final Promise nextPromise;

		public SubsQueryCallback(SkuDetailsLoader loader, Map<String, SkuDetails> result, Promise nextPromise) {
			this.loader = loader;
			this.result = result;
			this.nextPromise = nextPromise;
		}

		@Override
		public void onComplete(Promise<Map<String, SkuDetails>> promise) {
			if (promise.hasError()) {
				loader.promise.setError(promise.getError());
			} else if (promise.isCancelled()) {
				loader.promise.doCancel();
			} else {
				if (promise.getResult() != null && promise.getResult().size() > 0) {
					result.putAll(promise.getResult());
				}
				// The in-app query starts only after the subscription result is merged, so the two
				// never overlap.
				loader.repository.loadSkuDetails(nextPromise, loader.sku, BillingClient.SkuType.INAPP);
			}
		}
	}
}
