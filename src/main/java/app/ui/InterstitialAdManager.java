/*
 * Shows a full-screen ad behind a cancellable progress dialog and reports the outcome through a
 * Promise. showAd opens the dialog and shows the ad at once if it is loaded; otherwise onAdLoaded
 * shows it later, while the dialog is still up. Cancelling the dialog cancels the promise, and
 * closing the ad resolves it. Both closing and a load failure post a fresh load to the main
 * thread. showAd does not start a load itself, so loadAd or scheduleLoad must run first.
 */
package app.ui;

import android.content.DialogInterface;

import app.AppContextHolder;

import app.task.Promise;
import app.task.TaskExecutor;

import com.common.loud.google.ProgressDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager extends AdListener implements DialogInterface.OnCancelListener {
    public InterstitialAd interstitialAd;
    public ProgressDialog progressDialog;
    /**
     * The promise of the current showAd call; null when no request is waiting.
     */
    public Promise<Void> pendingResult;

    public static InterstitialAdManager instance;

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null) {
                    instance =
                            new InterstitialAdManager("ca-app-pub-0000000000000000/0000000000");
                }
            }
        }

        return instance;
    }

    public InterstitialAdManager(String adUnitId) {
        this.interstitialAd = new InterstitialAd(AppContextHolder.appContext.getApplicationContext());
        this.interstitialAd.setAdUnitId(adUnitId);
        this.interstitialAd.setAdListener(this);

        this.progressDialog = new ProgressDialog();
        this.progressDialog.setCancelable(true);
        this.progressDialog.setCancelListener(this);
    }

    public void loadAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Posts the load through TaskExecutor so reloads triggered from ad callbacks run on the main
     * thread.
     */
    public final void scheduleLoad() {
        TaskExecutor.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
    }

    public Promise<Void> showAd() {
        // a request that is still waiting behind the visible dialog is reused
        if (pendingResult != null && !pendingResult.isDone() && progressDialog.isVisible()) {
            return pendingResult;
        }

        pendingResult = new Promise<>();

        // The dialog is shown before the checks below so that onAdLoaded, which tests its
        // visibility, knows a request is waiting.
        progressDialog.showDefault();

        if (interstitialAd == null) {
            pendingResult.doCancel();
            return pendingResult;
        }

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            progressDialog.dismissSafely();
        }

        return pendingResult;
    }

    @Override
    public void onAdLoaded() {
        if (progressDialog.isVisible()) {
            interstitialAd.show();
            progressDialog.dismissSafely();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Code to be executed when an ad request fails.
        scheduleLoad();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (pendingResult != null) {
            // Dismissal and clearing happen only when doCancel reports true.
            if (pendingResult.doCancel()) {
                progressDialog.dismissSafely();
                pendingResult = null;
            }
        }
    }

    @Override
    public void onAdClosed() {
        // Code to be executed when the interstitial ad is closed.
        if (pendingResult != null) {
            pendingResult.setResult(null);
            pendingResult = null;
        }
        // A reload follows every close, so the next showAd can find a loaded ad.
        scheduleLoad();
    }
}
