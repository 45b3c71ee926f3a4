/*
 * Runs a rewarded video ad and reports through a Boolean Promise whether the user earned the
 * reward. loadAd fetches the shared rewarded video instance, attaches this listener and starts a
 * load. onRewardedVideoAdLoaded shows the ad only while the progress dialog is visible. onRewarded
 * sets a flag that onRewardedVideoAdClosed passes to the promise, and every close or load failure
 * posts a new load to the main thread. The class never creates pendingResult itself.
 */
package app.ui;

import android.content.DialogInterface;

import app.task.Promise;
import app.task.TaskExecutor;

import app.AppContextHolder;

import com.common.loud.google.ProgressDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedAdManager implements DialogInterface.OnCancelListener, RewardedVideoAdListener {
    public String adUnitId;
    public RewardedVideoAd rewardedVideoAd;
    public ProgressDialog progressDialog;
    /**
     * Resolved with the reward flag on close, or cancelled from the dialog; null when no request
     * is waiting.
     */
    public Promise<Boolean> pendingResult;
    /**
     * Set when the shown ad rewards, and reset when it closes.
     */
    public boolean rewarded;

    public static RewardedAdManager instance;
    public static String defaultAdUnitId = "ca-app-pub-3940256099942544/5224354917";

    public static RewardedAdManager getInstance() {
        if (instance == null) {
            synchronized (RewardedAdManager.class) {
                if (instance == null) {
                    instance = new RewardedAdManager(defaultAdUnitId);
                }
            }
        }

        return instance;
    }

    /**
     * No ad object exists until loadAd runs, so rewardedVideoAd stays null before then.
     */
    public RewardedAdManager(String adUnitId) {
        this.adUnitId = adUnitId;

        this.progressDialog = new ProgressDialog();
        this.progressDialog.setCancelable(true);
        this.progressDialog.setCancelListener(this);
    }

    public final void scheduleLoad() {
        TaskExecutor.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
    }

    public void loadAd() {
        // Each call fetches the shared instance again and re-attaches the listener before loading.
        rewardedVideoAd =
                MobileAds.getRewardedVideoAdInstance(AppContextHolder.appContext.getApplicationContext());
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd(
                adUnitId,
                new AdRequest.Builder().build()
        );
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (pendingResult != null) {
            if (pendingResult.doCancel()) {
                progressDialog.dismissSafely();
                pendingResult = null;
            }
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        if (progressDialog.isVisible()) {
            rewardedVideoAd.show();
            progressDialog.dismissSafely();
        }
    }

    /**
     * Opening, starting, leaving the app and completion change no state; only reward and close do.
     */
    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (pendingResult != null) {
            // Reports whether onRewarded fired since the last close: a reward then a close gives
            // true, and a close without a reward gives false.
            pendingResult.setResult(rewarded);
            pendingResult = null;
        }
        // Reset even when no request is pending, so a reward never carries into the next ad.
        rewarded = false;
        scheduleLoad();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        rewarded = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        scheduleLoad();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
