/*
 * Runs the billing manager and repository against FakeBillingClient and the key pair in TestKeys,
 * so each test sets the store's responses and signatures and reads back what was acknowledged.
 * Every test starts with status 0, one subscription SKU on offer and the test's public key in the
 * repository. buy starts the purchase flow from a launched activity. The assertions cover the
 * order of SKU queries, toasts, acknowledged tokens, premium state and the stored status number.
 */
package com.common.loud

import app.billing.SubscriptionStatus
import app.billing2.BillingManager
import app.billing2.BillingRepository
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.security.KeyPairGenerator

/** The purchase flow, restore and the rules under them, against a store of the test's own. */
@RunWith(RobolectricTestRunner::class)
class BillingTest : AppTest() {
    private val client = FakeBillingClient()
    private val repo get() = BillingRepository.getInstance()
    private val manager get() = BillingManager.getInstance()
    private val sku = BillingManager.productId

    @Before
    fun fakeStore() {
        SubscriptionStatus.getInstance(RuntimeEnvironment.getApplication()).markSubscribed()
        SubscriptionStatus.setStatus(0)
        // Reading the getter creates the manager before the repository is given the fake client
        // and key.
        manager
        repo.billingClient = client
        repo.publicKey = TestKeys.pair.public
        client.skus[SkuType.SUBS] = listOf(skuDetails(sku, SkuType.SUBS))
    }

    /**
     * Waits until the fake client has seen the purchase screen launched, or until the promise has
     * finished without getting that far.
     */
    private fun buy() = manager.queryPurchases(launch()).also { waitUntil { client.launched != null || it.isDone } }

    @Test
    fun aSignedPurchaseIsAcknowledgedTrackedAndMakesThePremium() {
        val purchase = buy()
        // Subscriptions are queried before in-app products.
        assertEquals(listOf(SkuType.SUBS, SkuType.INAPP), client.skuQueries)
        repo.onPurchasesUpdated(result(BillingResponseCode.OK), listOf(TestKeys.purchase()))
        waitUntil { purchase.isDone && client.acknowledged.isNotEmpty() }
        assertTrue(purchase.isSuccess)
        // The fake client records each acknowledged token; the helper's purchase carries "token-"
        // plus the SKU.
        assertEquals(listOf("token-$sku"), client.acknowledged)
        assertTrue(manager.isPremium)
        assertEquals(1, SubscriptionStatus.getStatus())
    }

    @Test
    fun aBadlySignedPurchaseIsDropped() {
        val purchase = buy()
        val stranger = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
        repo.onPurchasesUpdated(result(BillingResponseCode.OK), listOf(TestKeys.purchase(signWith = stranger)))
        waitUntil { purchase.isDone }
        assertTrue(purchase.hasError())
        // A purchase signed with any key other than the repository's is refused with this toast,
        // is never acknowledged and leaves the status at 0.
        assertEquals("not purchase data", ShadowToast.getTextOfLatestToast())
        assertFalse(manager.isPremium)
        assertTrue(client.acknowledged.isEmpty())
        assertEquals(0, SubscriptionStatus.getStatus())
    }

    @Test
    fun cancellingInTheStoreCancelsWithoutAnError() {
        client.launchCode = BillingResponseCode.USER_CANCELED
        val purchase = buy()
        waitUntil { purchase.isDone }
        assertTrue(purchase.isCancelled)
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun aFailedSubsQueryStopsBeforeInappAndShowsTheCode() {
        client.skuCodes[SkuType.SUBS] = BillingResponseCode.ERROR
        val purchase = buy()
        waitUntil { purchase.isDone }
        assertTrue(purchase.hasError())
        assertEquals(listOf(SkuType.SUBS), client.skuQueries)
        // The toast carries the numeric response code, 6 for BillingResponseCode.ERROR, and the
        // in-app query is never made.
        assertTrue(ShadowToast.showedToast("Query Failed: 6"))
    }

    @Test
    fun anUnknownSkuIsUnavailable() {
        client.skus.clear()
        val purchase = buy()
        waitUntil { purchase.isDone }
        assertEquals("Sku is not found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun skuDetailsAreKeptForTenMinutesAndInappOverridesSubs() {
        client.skus[SkuType.INAPP] = listOf(skuDetails(sku, SkuType.INAPP))
        val first = repo.getSkuDetails(sku)
        waitUntil { first.isDone }
        // Both types list the SKU, and the in-app entry is the one kept.
        assertEquals(SkuType.INAPP, first.result.type)
        assertTrue(repo.getSkuDetails(sku).isDone)
        // A second lookup inside the window completes at once without a new query, so the count
        // stays at two.
        assertEquals(2, client.skuQueries.size)

        // Moving the last query time back ten minutes expires the details, so the next lookup
        // queries both types again and the count rises to four.
        repo.lastSkuQueryTime -= 10 * 60 * 1000
        val again = repo.getSkuDetails(sku)
        waitUntil { again.isDone }
        assertEquals(4, client.skuQueries.size)
    }

    @Test
    fun ownedPurchasesAreCachedForFifteenMinutesAndRefreshedAfterTen() {
        client.ownedPurchases[SkuType.SUBS] = listOf(TestKeys.purchase())
        val first = repo.queryPurchases(false)
        waitUntil { first.isDone }
        assertEquals(1, first.result[sku]!!.size)
        val left = repo.cacheExpiry - System.currentTimeMillis()
        // The range allows for the time the query itself took, measured against a 15-minute
        // expiry.
        assertTrue(left in 14 * 60 * 1000..15 * 60 * 1000)

        client.ownedPurchases.clear()
        // While the cache is valid, the same map object comes back even though the store now lists
        // nothing.
        assertSame(repo.purchaseCache, repo.queryPurchases(false).result)
        idle(10 * 60 * 1000)
        // Ten minutes of idling lets a refresh run, and it finds the emptied store.
        waitUntil { !repo.hasPurchases() }

        repo.cacheExpiry = 0
        // With the expiry cleared, the query has to wait for the client again.
        assertFalse(repo.queryPurchases(false).isDone)
    }

    @Test
    fun onlyPurchasedPurchasesAreAcknowledgedAndOnlyOnce() {
        // A helper purchase in state 4 is refused with an error.
        val pending = repo.acknowledgePurchase(TestKeys.purchase(state = 4), null)
        assertTrue(pending.hasError())
        val done = Purchase("""{"purchaseState":0,"purchaseToken":"old","acknowledged":true}""", "")
        // A purchase already marked acknowledged succeeds at once; the token list below shows that
        // the client never saw it.
        assertTrue(repo.acknowledgePurchase(done, null).result)
        val fresh = repo.acknowledgePurchase(TestKeys.purchase(), null)
        waitUntil { fresh.isDone }
        assertTrue(fresh.result)
        assertEquals(listOf("token-$sku"), client.acknowledged)
    }

    @Test
    fun restoreDecidesPremiumAndTheStatus() {
        SubscriptionStatus.setStatus(1)
        val stranger = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
        client.ownedPurchases[SkuType.SUBS] = listOf(TestKeys.purchase(signWith = stranger))
        val lapsed = manager.restorePurchases()
        waitUntil { lapsed.isDone }
        assertFalse(lapsed.result)
        assertFalse(manager.isPremium)
        // A restore that finds only a badly signed subscription while the status was 1 reports no
        // purchase and moves the status to 6.
        assertEquals(6, SubscriptionStatus.getStatus())

        // Without clearing the expiry, the cached result of the first restore would be reused, as
        // the cache test shows.
        repo.cacheExpiry = 0
        client.ownedPurchases[SkuType.SUBS] = listOf(TestKeys.purchase())
        val owned = manager.restorePurchases()
        waitUntil { owned.isDone }
        assertTrue(owned.result)
        assertTrue(manager.isPremium)
        assertEquals(1, SubscriptionStatus.getStatus())
    }

    @Test
    fun tokensAndPayloadCarryTheAdIdAndTheChannel() {
        app.settings.AppSettings.adChannel = "x"
        manager.advertisingId = null
        // Without an advertising ID there is no ID token, and the payload holds only the channel.
        assertNull(manager.adIdToken)
        assertEquals("""{"adChannel":"x"}""", manager.buildPayloadJson())
        assertEquals("C:eA", manager.channelToken)

        manager.advertisingId = "00112233-4455-6677-8899-aabbccddeeff"
        // Once an ID is set, both the token and the payload carry it; the expected strings are
        // compared byte for byte.
        assertEquals("A:ABEiM0RVZneImaq7zN3u/w", manager.adIdToken)
        assertEquals("""{"adChannel":"x","aaid":"00112233-4455-6677-8899-aabbccddeeff"}""", manager.buildPayloadJson())
    }
}
