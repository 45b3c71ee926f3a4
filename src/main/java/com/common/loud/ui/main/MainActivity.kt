/*
 * Hosts the main screen. It starts the ads SDK, preloads interstitial and rewarded ads, blocks
 * back presses, and opens a Branch session on start and on each new intent. On every resume it
 * asks MainViewModel for a status flag and drives two cached confirm popups: an expired prompt
 * that links to the Play Store subscription page, and a restored prompt that replaces it once the
 * flag turns true.
 */
package com.common.loud.ui.main

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.activity.addCallback
import com.common.loud.R
import com.common.loud.base.activity.BaseDataBindVMActivity
import com.common.loud.base.viewmodel.BaseViewModel
import com.common.loud.databinding.ActivityMainBinding
import com.common.loud.ui.main.viewmodel.MainViewModel
import com.google.android.gms.ads.MobileAds
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import io.branch.referral.BranchError
import io.branch.referral.Branch
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.AppContextHolder
import app.settings.AppSettings
import app.billing.SubscriptionStatus
import app.ui.InterstitialAdManager
import app.ui.RewardedAdManager
import app.billing2.BillingManager
import app.task.TaskExecutor

class MainActivity : BaseDataBindVMActivity<ActivityMainBinding>() {

    override fun getLayoutId() = R.layout.activity_main

    /**
     * Resolved through Koin's viewModel delegate from the factory in viewModelModule, and handed
     * to the base class through getViewModel.
     */
    private val mainViewModel: MainViewModel by viewModel()

    override fun getViewModel(): BaseViewModel = mainViewModel

    /**
     * This is lazy, so it is first built inside the confirm click. It is the Play Store
     * subscription page with BillingManager.productId as the sku and this app's package name as
     * query parameters.
     */
    private val subscriptionUrl by lazy {
        "https://play.google.com/store/account/subscriptions?sku=" + BillingManager.productId + "&package=" + packageName
    }
    /**
     * Each popup is created at most once per activity instance and then reused, so repeated
     * resumes show the same dialog rather than stacking new ones.
     */
    private var firstPopup: BasePopupView? = null
    private var secondPopup: BasePopupView? = null

    override fun initView() {
        initSdks()
        // Swallow back presses
        onBackPressedDispatcher.addCallback {

        }

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the activity's intent so that later reads, such as intent.data in onStart, see
        // the newly delivered link.
        setIntent(intent)
        // Re-initialize the Branch session with the new intent
        Branch.sessionBuilder(this)
            .withCallback(DeepLinkHandler.instance)
            .reInit()
    }

    override fun onResume() {
        super.onResume()
        // A false flag may raise the expired prompt, and a true flag only matters while that
        // prompt is on screen. For example, false with status 1 shows the expired popup, and a
        // later resume with true dismisses it and shows the restored one.
        mainViewModel.checkStatus {
            if (!it) {
                // Only status 1 leads to the expired prompt, and any other value leaves the screen
                // unchanged.
                when (SubscriptionStatus.getStatus()) {
                    1 -> {
                        if (firstPopup == null) {
                            firstPopup = XPopup.Builder(this).asConfirm(
                                resources.getString(R.string.popup_title),
                                resources.getString(R.string.popup_expired_content),
                                "",
                                resources.getString(R.string.popup_expired_button),
                                {
                                    // A plain ACTION_VIEW intent lets the system choose which
                                    // installed app opens the subscription page.
                                    val intent = Intent()
                                    intent.action = Intent.ACTION_VIEW
                                    intent.data = Uri.parse(subscriptionUrl)
                                    startActivity(intent)
                                },
                                {

                                },
                                true
                            )
                        }
                        // If isShow() is true, the callback returns here; otherwise show() is
                        // called on the cached popup.
                        if (firstPopup?.isShow() == true) {
                            return@checkStatus
                        } else {
                            firstPopup?.show()
                        }
                    }

                    else -> {
                    }
                }
                // Ends here so the restore path below runs only for a true flag.
                return@checkStatus
            }
            // When the flag is true, this continues only if the first popup exists and isShow()
            // is true. Then dismiss() is called on it and the second popup is used.
            if (firstPopup?.isShow() != true) {
                return@checkStatus
            }
            firstPopup?.dismiss()
            if (secondPopup == null) {
                secondPopup = XPopup.Builder(this).asConfirm(
                    resources.getString(R.string.popup_title),
                    resources.getString(R.string.popup_restored_content),
                    "",
                    resources.getString(R.string.popup_restored_button),
                    {
                    },
                    {

                    },
                    true
                )
            }
            if (secondPopup?.isShow() == true) {
                return@checkStatus
            } else {
                secondPopup?.show()
            }

        }


    }

    override fun onStart() {
        super.onStart()
        Branch.sessionBuilder(this)
            .withCallback(DeepLinkHandler.instance)
            .withData(intent.data)
            .init()
    }


    private fun initSdks() {
        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(AppContextHolder.appContext)
        // Load interstitial ads
        InterstitialAdManager.getInstance().loadAd()
        // 激励广告
        RewardedAdManager.getInstance().loadAd()
    }


    private class DeepLinkHandler : Branch.BranchReferralInitListener {
        override fun onInitFinished(json: JSONObject?, error: BranchError?) {
            if (error == null) {
                // Save the channel from the link data
                json.toString()
                // optString with an empty default turns a missing key into an empty string, which
                // the isEmpty check then skips.
                val channel = json!!.optString("~channel", "")
                if (!TextUtils.isEmpty(channel)) {
                    // The channel is written to AppSettings on a TaskExecutor pool thread instead
                    // of the calling thread.
                    TaskExecutor.getInstance().executeOnPool {
                        AppSettings.adChannel = channel
                    }
                }
            } else {
                error.message
            }
        }

        companion object {
            /**
             * One shared listener serves both init in onStart and reInit in onNewIntent.
             */
            val instance = DeepLinkHandler()
        }
    }
}
