/*
 * Wraps the Play Billing client as a process-wide singleton that queues billing work until the
 * client is connected, caches verified purchases and SKU details, and runs purchase and
 * acknowledgement flows. Requests become Runnables in pendingRunnables, and enqueueAndConnect
 * either schedules a connection or posts runPendingTask to the main thread. Results come back as
 * Promises, and purchases are checked against publicKey before they are cached or returned. A
 * purchase flow parks its promise and payload in pendingResult and pendingPayload, which
 * onPurchasesUpdated settles and then clears.
 */
package app.billing2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.result.ErrorToastKt;
import app.task.BackgroundTask;
import app.task.Promise;
import app.task.TaskExecutor;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.common.loud.google.ProgressDialog;
import com.common.loud.google.pay.BillingResultException;

import java.io.IOException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class BillingRepository implements PurchasesUpdatedListener {
	public static String TAG = "billing";

	/**
	 * Instance variable
	 */
	public static BillingRepository instance;
	/**
	 * Built in the constructor with this object as its listener, so purchase results arrive in
	 * onPurchasesUpdated.
	 */
	public BillingClient billingClient;
	/**
	 * Keys come from purchase.getSkus().get(0). A key may map to an empty list when none of its
	 * purchases passed the signature check.
	 */
	public Map<String, List<Purchase>> purchaseCache = new ConcurrentHashMap<>();
	/**
	 * Epoch milliseconds until which purchaseCache counts as fresh; 0 until the first load or
	 * cached purchase, so isCacheValid starts out false.
	 */
	public long cacheExpiry = 0;

	/**
	 * 等待连接后执行的任务队列
	 */
	public LinkedBlockingQueue<Runnable> pendingRunnables = new LinkedBlockingQueue<>();
	/**
	 * SKU 信息缓存
	 */
	public long lastSkuQueryTime;
	/**
	 * Replaced whole by SkuDetailsLoader after each lookup, and each lookup queries one SKU, so it
	 * holds only the most recently loaded SKU's details. Null before the first load, which
	 * getSkuDetails never reads because lastSkuQueryTime is still 0.
	 */
	public Map<String, SkuDetails> skuDetailsMap;
	public PublicKey publicKey;
	/**
	 * Set while startConnection is in flight so connectBillingClient won't start a second one;
	 * both listener callbacks clear it.
	 */
	public boolean connecting;
	/**
	 * Set by launchPurchaseFlow only after an OK launch and cleared by onPurchasesUpdated; a
	 * second launch before that result replaces the first.
	 */
	public String pendingPayload;
	public Promise<List<Purchase>> pendingResult;
	/**
	 * 运行队列中的Runnable
	 */
	public Runnable runPendingTask = new Runnable() {
		@Override
		public void run() {
			// Runs at most one task per post; enqueue(null) then reposts this while the client is
			// ready, or schedules a connection otherwise. An empty poll ends the chain.
			Runnable runnable = pendingRunnables.poll();
			if (runnable != null) {
				runnable.run();
				enqueue(null);
			}
		}
	};
	public Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			// Passing true skips the cache shortcut, so the scheduled refresh always reloads.
			queryPurchases(true);
		}
	};

	public static BillingRepository getInstance() {
		return instance;
	}

	public static String getTag() {
		return TAG;
	}

	/**
	 * 单例的模式
	 *
	 * @param context
	 * @param publicKey
	 */
	public static BillingRepository initialize(@NonNull Context context, @NonNull String publicKey) throws IOException {
		// The unlocked read serves later calls; the locked recheck keeps two first callers from
		// both constructing. Later calls' arguments are ignored once an instance exists.
		if (instance != null)
			return instance;
		synchronized (BillingRepository.class) {
			if (instance != null)
				return instance;
			return instance = new BillingRepository(context, publicKey);
		}
	}

	public BillingRepository(@NonNull Context context, @NonNull String publicKey) throws IOException {
		// The key is decoded first, so if that throws, no client is built and no connection
		// scheduled.
		this.publicKey = SignatureVerifier.decodePublicKey(publicKey);
		this.billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
		scheduleConnect();
	}

	/**
	 * 加载产品的details
	 */
	public final void loadSkuDetails(final Promise<Map<String, SkuDetails>> promise, final String sku, final String type) {
		/**
		 * builders
		 */
		SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
		/**
		 * 设置id
		 */
		builder.setSkusList(Collections.singletonList(sku));
		/**
		 * 设置类型
		 */
		builder.setType(type);
		/**
		 * 查询匹配的信息
		 */
		billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult result, final List<SkuDetails> skuDetailsList) {
				final int responseCode = result.getResponseCode();
				// On OK the list becomes a map through a TaskExecutor background task and the
				// promise resolves in onResult; other codes reject with the code and debug
				// message.
				if (responseCode == BillingClient.BillingResponseCode.OK) {
					//线程池：可以收到结果
					TaskExecutor.getInstance().executeTask(null, new BackgroundTask<Void, Map<String, SkuDetails>>() {
						@Nullable
						@Override
						public Map<String, SkuDetails> computeResult(@Nullable Void param) {
							Map<String, SkuDetails> result = new HashMap<>();
							// Keyed by skuDetails.getSku(); a repeated key keeps the last entry.
							for (SkuDetails skuDetails : skuDetailsList) {
								//键值对：ID_XXXX 数据的Details数据
								result.put(skuDetails.getSku(), skuDetails);
							}
							return result;
						}

						@Override
						public void onResult(@Nullable Map<String, SkuDetails> result) {
							//完成结果
							promise.setResult(result);
						}
					});
				} else {
					//产生错误
					promise.setError(new BillingResultException(responseCode, result.getDebugMessage()));
				}
			}
		});
	}

	/**
	 * 请求获取购买信息
	 */
	public Promise<Map<String, List<Purchase>>> queryPurchases(boolean checkCache) {
		final Promise<Map<String, List<Purchase>>> promise = new Promise<>();
		// A valid cache is returned directly only when checkCache is false; true, or an expired
		// cache, queues loadPurchases. The value handed over is purchaseCache itself.
		if (isCacheValid() && !checkCache) {
			promise.setResult(purchaseCache);
		} else {
			enqueue(new Runnable() {
				@Override
				public void run() {
					loadPurchases(promise);
				}
			});
		}
		return promise;
	}

	public final void acknowledgePurchases(List<Purchase> purchases, String payload) {
		for (final Purchase purchase : purchases) {
			// Each purchase is acknowledged on its own, so one failure does not stop the rest.
			acknowledgePurchase(purchase, payload).addFinallyListener(new Promise.CompletionListener<Boolean>() {
				@Override
				public void onComplete(Promise<Boolean> result) {
					if (result.isSuccess()) {
						// Only PurchaseWrapper instances record the override; plain Purchase
						// objects are left as they are.
						if (purchase instanceof PurchaseWrapper) {
							((PurchaseWrapper) purchase).setAcknowledgedOverride(Boolean.TRUE);
						}
						String.format("订单 %s 确认完成。", purchase.getOrderId());
					} else if (result.hasError()) {
						Exception error = result.getError();
						if (error instanceof BillingResultException) {
							BillingResultException billingException = (BillingResultException) error;
							String.format("订单 %s 确认失败。code = %d",
									purchase.getOrderId(), billingException.getResponseCode());
						} else {
							String.format("订单 %s 确认失败。err:%s",
									purchase.getOrderId(), error.getMessage());
						}
					}
				}
			});
		}
	}

	public boolean hasPurchases() {
		for (Map.Entry<String, List<Purchase>> entry : purchaseCache.entrySet()) {
			// Keys with an empty list do not count, so a cache that has keys can still report
			// false.
			if (!entry.getValue().isEmpty())
				return true;
		}
		return false;
	}

	@MainThread
	public Promise<List<Purchase>> launchPurchaseFlow(
			final Activity activity, final SkuDetails skuDetails, final String payload, final String accountId,
			final String oldSku) {
		final Promise<List<Purchase>> promise = new Promise<>();

		enqueue(new Runnable() {
			@Override
			public void run() {
				// The profile ID is oldSku only when accountId is non-null; a null accountId
				// leaves both unset.
				BillingFlowParams flowParams = BillingFlowParams.newBuilder()
						.setSkuDetails(skuDetails)
						.setObfuscatedAccountId(accountId)
						.setObfuscatedProfileId(accountId == null ? null : oldSku).build();
				BillingResult response = billingClient.launchBillingFlow(activity, flowParams);
				int responseCode = response.getResponseCode();
				// Only an OK launch parks the promise for onPurchasesUpdated; cancel and error
				// outcomes settle it here.
				if (responseCode == BillingClient.BillingResponseCode.OK) {
					pendingResult = promise;
					pendingPayload = payload;
				} else if (BillingClient.BillingResponseCode.USER_CANCELED == responseCode) {
					promise.doCancel();
				} else {
					promise.setError(new BillingResultException(responseCode, response.getDebugMessage()));
				}
			}
		});
		return promise;
	}

	@MainThread
	public Promise<List<Purchase>> purchaseSku(final Activity activity, String sku, final String payload,
	                                           final String accountId, final String oldSku) {
		final Promise<List<Purchase>> promise = new Promise<>();
		final ProgressDialog progressDialog = new ProgressDialog();
		// The lookup starts before the dialog shows; cancelling the dialog cancels only this
		// lookup, not a flow already launched.
		final Promise<SkuDetails> skuPromise = getSkuDetails(sku);
		progressDialog.setCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				skuPromise.cancel(false);
			}
		});
		progressDialog.showDefault();
		skuPromise.addFinallyListener(new Promise.CompletionListener<SkuDetails>() {
			@Override
			public void onComplete(Promise<SkuDetails> result) {
				// The dialog closes on any outcome; a lookup error is toasted with its message, or
				// "Query Failed: " plus the code when the message is empty.
				progressDialog.dismissSafely();
				if (result.hasError()) {
					BillingResultException billingException = null;
					if (result.getError() instanceof BillingResultException) {
						billingException = (BillingResultException) result.getError();
					}
					String errMsg;


					if (billingException != null) {
						if (TextUtils.isEmpty(billingException.getMessage())) {
							errMsg = "Query Failed: " + billingException.getResponseCode();
						} else {
							errMsg = billingException.getMessage();
						}
					} else {
						errMsg = result.getError().getMessage();
					}


					ErrorToastKt.showError(errMsg);
				}
			}
		});
		// Errors on the final purchase promise are toasted the same way, falling back to "Google
		// Play Error: " plus the code.
		promise.addErrorListener(new Promise.CompletionListener<List<Purchase>>() {
			@Override
			public void onComplete(Promise<List<Purchase>> result) {
				BillingResultException billingException = null;
				if (result.getError() instanceof BillingResultException) {
					billingException = (BillingResultException) result.getError();
				}
				String errMsg;
				if (billingException != null) {
					if (TextUtils.isEmpty(billingException.getMessage())) {
						errMsg = "Google Play Error: " + billingException.getResponseCode();
					} else {
						errMsg = billingException.getMessage();
					}
				} else {
					errMsg = result.getError().getMessage();
				}

				ErrorToastKt.showError(errMsg);
			}
		});
		skuPromise.flatMap(promise, new Promise.Transformer<Promise<List<Purchase>>, SkuDetails>() {
			@Override
			public Promise<List<Purchase>> apply(SkuDetails skuDetails) {
				// A successful lookup yields null when neither SKU type knew this SKU; that
				// becomes ITEM_UNAVAILABLE instead of a launched flow.
				if (skuDetails == null) {
					Promise<List<Purchase>> promise = new Promise<>();
					promise.setError(new BillingResultException(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Sku is not found"));
					return promise;
				}
				return launchPurchaseFlow(activity, skuDetails, payload, accountId, oldSku);
			}
		}).mapTo(promise, new Promise.Transformer<List<Purchase>, List<Purchase>>() {
			@Override
			public List<Purchase> apply(List<Purchase> purchases) {
				return purchases;
			}
		});
		return promise;
	}

	public final void onServiceDisconnected() {
		connecting = false;
		scheduleConnect();
	}

	public final void onSetupFinished(BillingResult result) {
		connecting = false;
		int responseCode = result.getResponseCode();
		// OK starts draining the queue. BILLING_UNAVAILABLE posts the queue without reconnecting;
		// every other code, OK included, schedules a connect, which connectBillingClient skips
		// once the client is ready.
		if (responseCode == BillingClient.BillingResponseCode.OK) {
			enqueue(null);
		}
		if (BillingClient.BillingResponseCode.BILLING_UNAVAILABLE == responseCode) {
			enqueueAndConnect(null, false);
		} else {
			scheduleConnect();
		}
	}


	public final void collectPurchases(
			String type, List<Purchase> result,
			Map<String, List<Purchase>> purchases) {
		for (Purchase purchase : result) {
			// Grouped by the first SKU only, so a purchase with several SKUs is filed under the
			// first.
			List<Purchase> purchaseList = purchases.get(purchase.getSkus().get(0));
			if (purchaseList == null) {
				purchaseList = new ArrayList<>();
				purchases.put(purchase.getSkus().get(0), purchaseList);
			}
			// Purchases failing the signature check are dropped without any report.
			if (SignatureVerifier.verifySignature(publicKey, purchase.getOriginalJson(), purchase.getSignature())) {
				purchaseList.add(purchase);
			}
		}
	}

	public Promise<SkuDetails> getSkuDetails(final String sku) {
		final Promise<SkuDetails> promise = new Promise<>();
		long now = System.currentTimeMillis();
		// 10 * 60 * 1000 is ten minutes. A hit needs both a query within that window and this SKU
		// in the map: the same SKU 4 minutes after loading is served at once, while another SKU,
		// or the same one 11 minutes later, goes through SkuDetailsLoader.
		if (now - lastSkuQueryTime < 10 * 60 * 1000) {
			SkuDetails skuDetails = skuDetailsMap.get(sku);
			if (skuDetails != null) {
				promise.setResult(skuDetails);
				return promise;
			}
		}
		enqueue(new SkuDetailsLoader(this, sku, promise));
		return promise;
	}

	public final void scheduleConnect() {
		// Connection attempts are made on the main thread, where connecting and isReady are
		// checked.
		TaskExecutor.getInstance().postToMain(new Runnable() {
			@Override
			public void run() {
				connectBillingClient();
			}
		});
	}

	public final void scheduleRefresh() {
		TaskExecutor.getInstance().removeFromMain(refreshTask);
		// Removing first keeps one pending refresh. It fires 5 minutes before expiry: after a load
		// cacheExpiry is now + 15 minutes, so the refresh runs in about 10.
		TaskExecutor.getInstance().postToMainDelayed(refreshTask, cacheExpiry - System.currentTimeMillis() - 5 * 60 * 1000);
	}

	public final void updateCache(Map<String, List<Purchase>> purchaseMap) {
		// Null leaves both the cache and its expiry untouched.
		if (purchaseMap == null) {
			return;
		}
		// Clearing and refilling keeps the same map object; an empty result empties the cache yet
		// still marks it fresh for 15 minutes.
		purchaseCache.clear();
		if (purchaseMap.size() > 0) {
			purchaseCache.putAll(purchaseMap);
		}
		cacheExpiry = System.currentTimeMillis() + 15 * 60 * 1000;
		scheduleRefresh();
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> list) {
		int responseCode = result.getResponseCode();
		String debugMessage = result.getDebugMessage();
		if (responseCode == BillingClient.BillingResponseCode.OK) {
			if (list != null) {
				List<Purchase> validPurchases = new ArrayList<>(list.size());
				for (Purchase purchase : list) {
					// Only verified purchases are wrapped, cached and acknowledged; the raw
					// purchase is cached even when wrapping throws and leaves it out of
					// validPurchases.
					if (SignatureVerifier.verifySignature(publicKey, purchase.getOriginalJson(), purchase.getSignature())) {
						try {
							validPurchases.add(new PurchaseWrapper(purchase, null));
						} catch (Exception ignored) {
						}
						cachePurchase(purchase);
					}
				}

				if (validPurchases.size() > 0) {
					// Acknowledged with pendingPayload whether or not a flow promise is waiting.
					acknowledgePurchases(validPurchases, pendingPayload);
					if (pendingResult != null) {
						pendingResult.setResult(validPurchases);
					}
				} else if (pendingResult != null) {
					// OK with no verified purchase, or with no list at all, rejects the pending
					// flow with ERROR.
					pendingResult.setError(new BillingResultException(BillingClient.BillingResponseCode.ERROR, "not purchase data"));
				}
			} else if (pendingResult != null) {
				pendingResult.setError(new BillingResultException(BillingClient.BillingResponseCode.ERROR, "not purchase data"));
			}
		} else if (BillingClient.BillingResponseCode.USER_CANCELED == responseCode) {
			if (pendingResult != null) {
				pendingResult.doCancel();
			}
		} else if (pendingResult != null) {
			pendingResult.setError(new BillingResultException(responseCode, debugMessage));
		}
		// Cleared on every outcome, so later updates find nothing pending.
		pendingPayload = null;
		pendingResult = null;
	}

	public Promise<Boolean> acknowledgePurchase(final Purchase purchase, String payload) {
		final Promise<Boolean> promise = new Promise<>();
		// Any state other than PURCHASED rejects at once with ERROR.
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			if (!purchase.isAcknowledged()) {
				enqueue(new Runnable() {
					@Override
					public void run() {
						AcknowledgePurchaseParams params =
								AcknowledgePurchaseParams.newBuilder()
										.setPurchaseToken(purchase.getPurchaseToken())
										.build();
						// Sent once the queued task runs on a connected client; the promise gets
						// true on OK or the response code otherwise.
						billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
							@Override
							public void onAcknowledgePurchaseResponse(BillingResult result) {
								int responseCode = result.getResponseCode();
								if (responseCode == BillingClient.BillingResponseCode.OK) {
									promise.setResult(true);
								} else {
									promise.setError(new BillingResultException(responseCode, result.getDebugMessage()));
								}
							}
						});
					}
				});
			} else {
				// Resolves true without a request when purchase.isAcknowledged() is true.
				promise.setResult(true);
			}
		} else {
			promise.setError(new BillingResultException(BillingClient.BillingResponseCode.ERROR, "Purchase State is invalid"));
		}
		return promise;
	}

	public void acknowledgeAll(List<Purchase> purchases, String payload) {
		if (purchases == null || purchases.size() == 0)
			return;
		for (Purchase purchase : purchases) {
			if (purchase.isAcknowledged()) // 已经acknowledged的话，就跳过
				continue;

			// Calls through the singleton and discards the returned promise, so outcomes are not
			// observed here.
			BillingRepository.getInstance().acknowledgePurchase(purchase, payload);
		}
	}

	public final void cachePurchase(Purchase purchase) {
		// Appends to the SKU's list, creating it if missing, and pushes expiry 15 minutes ahead
		// without a reload, so hasPurchases sees the purchase at once.
		List<Purchase> purchases = purchaseCache.get(purchase.getSkus().get(0));
		if (purchases == null) {
			purchases = new ArrayList<>();
			purchaseCache.put(purchase.getSkus().get(0), purchases);
		}
		purchases.add(purchase);
		cacheExpiry = System.currentTimeMillis() + 15 * 60 * 1000;
		scheduleRefresh();
	}


	public final boolean querySubscriptionSupport() {
		boolean result = false;
		BillingResult billingResult =
				billingClient.isFeatureSupported("subscriptions");
		int responseCode = billingResult.getResponseCode();
		if (responseCode != BillingClient.BillingResponseCode.OK) {
			String.format("areSubscriptionsSupported() got an error response: " + billingResult.getDebugMessage());
		}
		// True only for an OK answer to the "subscriptions" feature check.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			result = true;
		}
		return result;
	}

	public final boolean isCacheValid() {
		return System.currentTimeMillis() < cacheExpiry;
	}

	public final void connectBillingClient() {
		// Returns early when ready or already connecting, so repeated scheduleConnect posts start
		// at most one connection.
		if (billingClient.isReady() || connecting)
			return;
		connecting = true;
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult result) {
				onSetupFinished(result);
			}

			@Override
			public void onBillingServiceDisconnected() {
				onServiceDisconnected();
			}
		});
	}

	public final void enqueue(Runnable runnable) {
		enqueueAndConnect(runnable, true);
	}

	/**
	 * 放入等待的任务然后连接
	 */
	public final void enqueueAndConnect(Runnable runnable, boolean connect) {
		// A null runnable only triggers a drain or a connection.
		if (runnable != null) {
			pendingRunnables.add(runnable);
		}
		// With connect false the drain is posted even when the client is not ready.
		if (connect && !billingClient.isReady()) {
			scheduleConnect();
		} else {
			TaskExecutor.getInstance().postToMain(runPendingTask);
		}
	}

	/**
	 * 后台执行，代理具体的请求逻辑
	 *
	 * @param promise
	 */
	public final void loadPurchases(final Promise promise) {
		TaskExecutor.getInstance().executeTask(null, new BackgroundTask<Void, Map<String, List<Purchase>>>() {
			@Nullable
			@Override
			public Map<String, List<Purchase>> computeResult(@Nullable Void param) {
				// computeResult makes the synchronous queryPurchases calls; onResult receives what
				// it returns.
				Map<String, List<Purchase>> purchasesMap = new HashMap<>();
				/**
				 * 查询结果
				 */
				Purchase.PurchasesResult purchaseResult =
						billingClient.queryPurchases(BillingClient.SkuType.INAPP);
				// A failed in-app query leaves in-app entries out without reporting an error.
				if (purchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					List<Purchase> result = purchaseResult.getPurchasesList();
					collectPurchases(BillingClient.SkuType.INAPP, result, purchasesMap);
				}
				// Subscriptions are queried only when supported; a failed query rejects the
				// promise and returns null.
				if (querySubscriptionSupport()) {
					Purchase.PurchasesResult subsResult =
							billingClient.queryPurchases(BillingClient.SkuType.SUBS);
					int responseCode = subsResult.getResponseCode();
					if (responseCode == BillingClient.BillingResponseCode.OK) {
						List<Purchase> result = subsResult.getPurchasesList();
						collectPurchases(BillingClient.SkuType.SUBS, result, purchasesMap);
					} else {
						BillingResult billingResult = subsResult.getBillingResult();
						promise.setError(new BillingResultException(responseCode, billingResult.getDebugMessage()));
						purchasesMap = null;
					}
				}
				return purchasesMap;
			}

			@Override
			public void onResult(@Nullable Map<String, List<Purchase>> result) {
				// Null means the promise was already rejected, so the cache is not updated.
				if (result != null) {
					updateCache(result);
					promise.setResult(result);
				}
			}
		});
	}
}
