/*
 * Connects a Unity game to the Google Mobile Ads banner, interstitial and rewarded formats, and
 * sends each ad outcome to the Unity object GameMgr through its HandleRewardedAdClosed method.
 * onCreate stores the instance in a static field and starts loading all three formats. The public
 * Is... getters report readiness flags that the load callbacks keep, and the Play... methods post
 * their show call to the UI thread. A failed load schedules its own retry five minutes later on a
 * shared pool, and all three formats draw on one reload counter capped at MAX_RELOAD_TIMES.
 * Closing an interstitial or rewarded ad reports a status string and starts the next load.
 */
package com.belnenor.rushrun;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MainActivity extends UnityPlayerActivity {
    public static final String TAG = "GoogleAd";
    /**
     * Cap on the shared reloadTimes counter: once the three formats together have failed 12 times,
     * no timed retries are scheduled. Explicit show calls can still start loads.
     */
    public static final int MAX_RELOAD_TIMES = 12;

    /**
     * Set in onCreate. The rewarded show path reaches rewardedAd and loadRewardedAd through this
     * static reference rather than through this.
     */
    public static MainActivity mainActivity;

    public static final String REWARDED_AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID"; //激励广告
    public static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID"; //横屏广告
    public static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID"; //插屏广告


    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    public long mExitTime;
    /**
     * Looked up once in loadBanner after the layout is inflated, and null before that. showBanner
     * and hideBanner therefore rely on sdkInit having run loadBanner first.
     */
    public FrameLayout adContainerView;
    public FrameLayout u3dAdContainerView;
    public AdView adView;
    public boolean isAdViewLoaded;
    /**
     * Stops loadRewardedAd from starting a second load while one is in flight. Both load callbacks
     * clear it.
     */
    public boolean isRewardedAdLoading;
    public RewardedAd rewardedAd;
    /**
     * Set on a finished load and cleared just before showing, so one loaded ad is shown at most
     * once.
     */
    public boolean isRewardedAdReady = false;
    public boolean isInterstitialAdReady = false;
    public InterstitialAd interstitialAd;
    /**
     * Shared by the banner, interstitial and rewarded failure handlers and never reset. The 12
     * retries are a total across all formats for this activity instance.
     */
    public volatile AtomicInteger reloadTimes = new AtomicInteger();
    /**
     * Used only to delay retries. Each scheduled task posts the reload back to the UI thread,
     * where the ad objects are created and used.
     */
    static ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(3);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // call UnityPlayerActivity.onCreate()
        super.onCreate(savedInstanceState);
        mainActivity = this;
        sdkInit();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    // 2次返回键退出游戏
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back presses are counted on ACTION_UP. Presses at t=10000 and t=11500 ms are 1500 ms
        // apart, which is within 2000 ms, so the app exits. A second press at t=13000 would
        // instead show the toast again and reset the time.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    Toast.makeText(this, "Click again to exit the game", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    finish();
                    onDestroy();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
            // Every back key event is consumed here, so the default back handling never runs.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * func names a method on the Unity object GameMgr, and content is its single string argument.
     */
    void UnitySendMessage(String func, String content) {
        UnityPlayer.UnitySendMessage("GameMgr", func, content);
    }

    public boolean IsBannerAd() {
        Log.w(TAG, "橫屏广告是否已经准备好:" + isAdViewLoaded);
        return isAdViewLoaded;
    }

    public boolean IsReadyInterstitialAd() {
        Log.w(TAG, "插屏广告是否已经准备好:" + isInterstitialAdReady);
        return isInterstitialAdReady;
    }


    public boolean IsReadyRewardAd() {
        Log.w(TAG, "激励广告是否已经准备好:" + isRewardedAdReady);
        return isRewardedAdReady;
    }

    public void PlayInterstitialAd() {
        // Posts to the UI thread because the show methods touch views and ad objects, and the
        // caller may be on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInterstitial();
            }
        });
    }

    public void PlayBannerAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBanner();
            }
        });
    }


    public void PlayRewardAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRewardedAd();
            }
        });
    }


    public void sdkInit() {
        Log.w(TAG, "调用sdk初始化");
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The listener only logs. The loads below start right away without waiting for
        // initialization to complete.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.w(TAG, "调用MobileAds sdk初始化");
            }
        });
        loadBanner();
        loadRewardedAd();

        // This listener is replaced inside loadInterstitial, which is called just below.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });
        loadInterstitial();
    }

    public void loadBanner() {
        Log.w(TAG, "调用横屏广告加载");
        // On the first load, inflates the banner container layout on top of the Unity player view.
        // The container is then found by id. A reload destroys the previous banner.
        if (adContainerView == null) {
            View adLayout = LayoutInflater.from(this).inflate(R.layout.activity_my, null);
            mUnityPlayer.addView(adLayout);
            adContainerView = findViewById(R.id.ad_view_container);
        }
        if (this.adView != null) {
            this.adView.destroy();
        }
        this.adView = new AdView(this);
        this.adView.setAdUnitId(BANNER_AD_UNIT_ID);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        // Banner height in dp is one ninth of the screen height. For example, 1080 px at density 3
        // gives 360 dp, and 360 / 9 = 40 dp. FULL_WIDTH spans the display width.
        float adHeight = outMetrics.heightPixels / density / 9f;
        AdSize adSize = new AdSize(AdSize.FULL_WIDTH, (int) adHeight);
        this.adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                isAdViewLoaded = false;
                Log.d(TAG, "banner onAdFailedToLoad() called with: i = [" + i + "]");
                // Retries only while the shared count is at most 12, so the 13th failure of any
                // format stops scheduling.
                if (reloadTimes.incrementAndGet() <= MAX_RELOAD_TIMES) {
                    scheduledThreadPool.schedule(() -> runOnUiThread(() -> loadBanner()), 5, TimeUnit.MINUTES);
                }
            }

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "banner onAdLoaded() called");
                isAdViewLoaded = true;
            }

        });
        this.adView.loadAd(adRequest);

    }

    public void showBanner() {
        Log.w(TAG, "调用横屏广告显示接口");
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        ViewGroup.LayoutParams layoutParams = this.adContainerView.getLayoutParams();
        // Container height in pixels is the screen height / 9.1. For example, 1080 / 9.1 = 118.68,
        // which truncates to 118 px.
        layoutParams.height = (int) (outMetrics.heightPixels / 9.1d);
        // Reloads only when the banner is neither loaded nor loading, so a pending request is
        // kept. loadBanner swaps in a new AdView, so the view attached below is that fresh one.
        if (!this.isAdViewLoaded && !this.adView.isLoading()) {
            Log.w(TAG, "横屏广告资源未加载好，重新调用加载横屏资源接口");
            loadBanner();
        }
        // Clearing the container first matters because a View can have only one parent, and adding
        // a view that is already attached throws.
        this.adContainerView.removeAllViews();
        this.adContainerView.addView(this.adView);
    }

    public void hideBanner() {
        this.adContainerView.removeAllViews();
    }


    public void loadInterstitial() {
        Log.w(TAG, "调用插屏广告获取接口");
        // The listener is replaced on each load. Both failure and close send InterstitialClose, so
        // the receiver handles a missing interstitial the same way as a finished one.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                isInterstitialAdReady = false;
                Log.d(TAG, "interstitial onAdFailedToLoad() called with: i = [" + i + "]-> InterstitialClose");
                UnitySendMessage("HandleRewardedAdClosed", "InterstitialClose");
                if (reloadTimes.incrementAndGet() <= MAX_RELOAD_TIMES) {
                    scheduledThreadPool.schedule(() -> runOnUiThread(() -> loadInterstitial()), 5, TimeUnit.MINUTES);
                }
            }

            @Override
            public void onAdLoaded() {
                isInterstitialAdReady = true;
                Log.d(TAG, "interstitial onAdLoaded() called");
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed() called-> InterstitialClose");
                UnitySendMessage("HandleRewardedAdClosed", "InterstitialClose");
                // A closed interstitial cannot be shown again, so the next one is requested right
                // away.
                loadInterstitial();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitial() {
        Log.w(TAG, "调用插屏广告展示接口");
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // Cleared before show so IsReadyInterstitialAd reports false until the next
            // onAdLoaded.
            isInterstitialAdReady = false;
            interstitialAd.show();
        } else if (interstitialAd == null || !interstitialAd.isLoading()) {
            Log.w(TAG, "插屏广告资源为准备，重新调用获取插屏资源接口");
            loadInterstitial();
        }
    }


    public void loadRewardedAd() {
        Log.w(TAG, "调用激励视频广告获取接口");
        // Makes a new RewardedAd only when none exists, or when the current one is neither loaded
        // nor loading. A loaded but unshown ad is kept.
        if (this.rewardedAd == null || (!this.rewardedAd.isLoaded() && !this.isRewardedAdLoading)) {
            this.rewardedAd = new RewardedAd(this, REWARDED_AD_UNIT_ID);
            this.isRewardedAdLoading = true;
            this.rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    isRewardedAdLoading = false;
                    isRewardedAdReady = true;
                    Log.d(TAG, "onRewardedAdLoaded() called");
                }

                @Override
                public void onRewardedAdFailedToLoad(int i) {
                    isRewardedAdReady = false;
                    isRewardedAdLoading = false;
                    Log.d(TAG, "onRewardedAdFailedToLoad() called with: i = [" + i + "]-> " + "RewardedFail");
                    // Reports the failure at once as RewardedFail, before any retry is scheduled.
                    UnitySendMessage("HandleRewardedAdClosed", "RewardedFail");
                    if (reloadTimes.incrementAndGet() <= MAX_RELOAD_TIMES) {
                        scheduledThreadPool.schedule(() -> runOnUiThread(() -> loadRewardedAd()), 5, TimeUnit.MINUTES);
                    }
                }
            });
        }
    }

    public void showRewardedAd() {
        Log.w(TAG, "调用激励视频广告展示接口");
        // Relies on the flag rather than rewardedAd.isLoaded(). The flag is true only after
        // onRewardedAdLoaded.
        if (isRewardedAdReady) {
            RewardedAdCallback rewardedAdCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    Log.w(TAG, "激励视频广告被打开");
                }

                @Override
                public void onRewardedAdClosed() {
                    Log.w(TAG, "激励视频广告被关闭-> " + "RewardedFail");
                    // Close always reports RewardedFail, including after onUserEarnedReward has
                    // sent RewardedSuccessful, so a fully watched ad delivers both messages.
                    UnitySendMessage("HandleRewardedAdClosed", "RewardedFail");
                    mainActivity.loadRewardedAd();
                }

                @Override
                public void onRewardedAdFailedToShow(int i) {
                    Log.d(TAG, "onRewardedAdFailedToShow() called with: i = [" + i + "]-> " + "RewardedFail");
                    UnitySendMessage("HandleRewardedAdClosed", "RewardedFail");
                }



                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Log.w(TAG, "激励视频广告播放完成，下发奖励-> RewardedSuccessful");
                    UnitySendMessage("HandleRewardedAdClosed", "RewardedSuccessful");
                }
            };


            // Cleared before show, so a second PlayRewardAd during playback takes the reload
            // branch instead of reusing this ad.
            isRewardedAdReady = false;
            mainActivity.rewardedAd.show(mainActivity, rewardedAdCallback);
        } else {
            Log.w(TAG, "激励视频广告未准备，重新获取广告资源");
            mainActivity.loadRewardedAd();
        }
    }
}
