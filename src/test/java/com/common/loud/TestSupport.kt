package com.common.loud

import android.media.audiofx.LoudnessEnhancer
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.util.Base64
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.billing2.BillingManager
import app.billing2.BillingRepository
import app.ui.ActivityTracker
import app.ui.InterstitialAdManager
import app.ui.RewardedAdManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.common.loud.ui.main.MainActivity
import com.common.loud.util.ClickThrottle
import org.junit.After
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.time.Duration

/**
 * What every test needs: the main looper driven by hand, the app's singletons reset after each
 * test (Robolectric keeps static state between tests), and Koin stopped.
 */
abstract class AppTest {

    @After
    fun resetApp() {
        // startKoin refuses to start a second time, so Koin is stopped before the next test
        // launches the app.
        stopKoin()
        BillingManager.instance = null
        BillingRepository.instance = null
        InterstitialAdManager.instance = null
        RewardedAdManager.instance = null
        ActivityTracker.instance = null
        // A leftover click time would make the next test's first throttled click get dropped.
        ClickThrottle.lastClickTime = 0
    }

    /** Runs the main looper, moving the clock on by [millis]. */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper until the check holds, giving background threads real time too. */
    fun waitUntil(check: () -> Boolean) {
        // At most 1000 tries with about 10 ms of real sleep each, roughly ten seconds, before
        // failing.
        repeat(1000) {
            // Idling first runs whatever background threads have posted back to the main looper.
            idle()
            if (check()) return
            // A real sleep, since idling moves only the looper clock and background threads need
            // wall time.
            Thread.sleep(10)
        }
        fail("condition not reached")
    }

    lateinit var controller: ActivityController<MainActivity>

    fun launch(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller.get()
    }

    /** Taps a view whose clicks are throttled by wall-clock time, which idling does not move. */
    fun tap(view: View) {
        // Clearing the last click time lets every tap through the throttle, however close
        // together.
        ClickThrottle.lastClickTime = 0
        view.performClick()
    }

    /** The view of the newest dialog, which must be showing. */
    fun dialogView(): View = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }.window!!.decorView

    fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))

    val MainActivity.navHost get() = supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
    val MainActivity.nav: NavController get() = navHost.navController
    /**
     * The shown screen is the nav host's primary navigation fragment; with none set this throws
     * NullPointerException.
     */
    val MainActivity.screen: Fragment get() = navHost.childFragmentManager.primaryNavigationFragment!!

    /** The screen's loudness enhancer, which the screen keeps to itself. */
    val Fragment.boost get() = javaClass.getDeclaredField("enhancer").also { it.isAccessible = true }.get(this) as LoudnessEnhancer

    /** A released audio effect refuses to be switched on. */
    fun assertReleased(effect: LoudnessEnhancer) = assertThrows(IllegalStateException::class.java) { effect.enabled = true }

    /**
     * Starts the app, lets the welcome GIF end, then opens a screen directly (the graph has no
     * action to every screen).
     */
    fun open(destination: Int): MainActivity = launch().also {
        // 1500 ms of looper time lets the welcome screen finish before the app navigates.
        idle(1500)
        it.nav.navigate(destination)
        idle()
    }
}

/** A key pair of the test's own, and purchases signed with it. */
object TestKeys {
    /**
     * Generated once, when TestKeys is first used; purchases signed with it verify only against
     * pair.public.
     */
    val pair: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()

    fun purchase(sku: String = BillingManager.productId, state: Int = 0, token: String = "token-$sku", signWith: KeyPair = pair): Purchase {
        // For sku "x" this gives orderId order-x and token token-x, with purchaseState 0 and not
        // yet acknowledged.
        val json = """{"orderId":"order-$sku","productId":"$sku","purchaseState":$state,"purchaseToken":"$token","acknowledged":false}"""
        // The signature covers the UTF-8 bytes of this exact string, so any change to the JSON
        // breaks it.
        val signer = Signature.getInstance("SHA1withRSA").apply { initSign(signWith.private); update(json.toByteArray()) }
        // NO_WRAP keeps the signature on one line, without the line breaks DEFAULT inserts.
        return Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP))
    }

    /** Makes the user premium the only way the app allows: a purchase signed with the app's key. */
    fun makePremium() {
        BillingManager.getInstance()
        // The test public key must be set before the purchase arrives, or the purchase signed with
        // pair would not verify.
        BillingRepository.getInstance().publicKey = pair.public
        BillingRepository.getInstance().onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), listOf(purchase()))
    }
}

fun result(code: Int, message: String = ""): BillingResult =
    BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build()

fun skuDetails(sku: String, type: String) =
    SkuDetails("""{"productId":"$sku","type":"$type","price":"$1","description":"$sku plan"}""")

/** A Play Billing client that answers at once from what the test gives it. */
class FakeBillingClient : BillingClient() {
    // ready changes only isReady and the connection state; startConnection always reports OK.
    var ready = true
    val skus = mutableMapOf<String, List<SkuDetails>>()
    val skuCodes = mutableMapOf<String, Int>()
    val skuQueries = mutableListOf<String>()
    var launchCode = BillingResponseCode.OK
    var launched: BillingFlowParams? = null
    val ownedPurchases = mutableMapOf<String, List<Purchase>>()
    val acknowledged = mutableListOf<String>()

    override fun isReady() = ready
    override fun getConnectionState() = if (ready) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
    override fun startConnection(listener: BillingClientStateListener) =
        listener.onBillingSetupFinished(result(BillingResponseCode.OK))
    override fun endConnection() {}
    override fun isFeatureSupported(feature: String) = result(BillingResponseCode.OK)
    override fun launchBillingFlow(activity: android.app.Activity, params: BillingFlowParams): BillingResult {
        launched = params
        return result(launchCode)
    }
    // A purchase type that has not been set returns an empty list with OK.
    override fun queryPurchases(type: String) = Purchase.PurchasesResult(result(BillingResponseCode.OK), ownedPurchases[type] ?: emptyList())
    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        // Records the token, then answers OK at once on the caller's thread.
        acknowledged += params.purchaseToken
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK))
    }
    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        // Logs the type of each query; the code and list default to OK and empty.
        skuQueries += params.skuType
        listener.onSkuDetailsResponse(result(skuCodes[params.skuType] ?: BillingResponseCode.OK), skus[params.skuType] ?: emptyList())
    }
    // These calls do nothing and never call their listeners back.
    override fun consumeAsync(p: com.android.billingclient.api.ConsumeParams, l: com.android.billingclient.api.ConsumeResponseListener) {}
    override fun launchPriceChangeConfirmationFlow(a: android.app.Activity, p: com.android.billingclient.api.PriceChangeFlowParams, l: com.android.billingclient.api.PriceChangeConfirmationListener) {}
    override fun queryPurchaseHistoryAsync(t: String, l: com.android.billingclient.api.PurchaseHistoryResponseListener) {}
    override fun queryPurchasesAsync(t: String, l: com.android.billingclient.api.PurchasesResponseListener) {}
}
