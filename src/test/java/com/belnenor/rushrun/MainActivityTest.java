/*
 * Checks MainActivity under Robolectric against the stub ad, Unity and Firebase classes. It covers
 * setup, the banner, interstitial and rewarded ads, offline load failures with their retries, and
 * the Back key. Messages meant for the game are read back from the log, where the stub
 * UnitySendMessage writes them as "object method message". The stubs post ad answers and closes to
 * the main looper, so most checks come after idle().
 */
package com.belnenor.rushrun;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String REWARDED_FAIL = "GameMgr HandleRewardedAdClosed RewardedFail";
    private static final String INTERSTITIAL_CLOSE = "GameMgr HandleRewardedAdClosed InterstitialClose";

    /**
     * setup() takes the activity through create, start and resume. The activity returned is the
     * one the stub UnityPlayer recorded in its constructor.
     */
    private static MainActivity start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        return (MainActivity) UnityPlayer.currentActivity;
    }

    /**
     * The stubs post ad loads, closes and rewards to the main looper, so none of them reach
     * MainActivity's listeners until this runs the queued tasks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every message sent to the game so far, in the order sent.
     */
    private static List<String> sent() {
        return ShadowLog.getLogsForTag("UnitySendMessage").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void startFillsTheScreenAndLoadsAllThreeAds() {
        MainActivity game = start();
        assertTrue(shadowOf(game).getContentView() instanceof UnityPlayer);
        assertNotNull(game.firebaseAnalytics);
        // These are checked straight after setup, with no idle() of the test's own.
        assertTrue(game.IsBannerAd() && game.IsReadyInterstitialAd() && game.IsReadyRewardAd());
    }

    @Test
    public void bannerShowsInAContainerANinthOfTheScreenHighAndHides() {
        MainActivity game = start();
        game.PlayBannerAd();
        ViewGroup container = game.findViewById(R.id.ad_view_container);
        // The expected height is truncated: on a 1920-pixel-high screen, (int) (1920 / 9.1d) =
        // 210.
        assertEquals((int) (game.getResources().getDisplayMetrics().heightPixels / 9.1d), container.getLayoutParams().height);
        assertSame(game.adView, container.getChildAt(0));
        game.hideBanner();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void interstitialCloseReachesTheGameAndTheNextLoads() {
        MainActivity game = start();
        game.PlayInterstitialAd();
        // The stub's show() clears loaded at once and only posts the close.
        assertFalse(game.interstitialAd.isLoaded() || game.IsReadyInterstitialAd());
        idle();
        // idle() runs the posted close and then the reload that follows it, so both the message
        // and the new ad are in place here.
        assertEquals(asList(INTERSTITIAL_CLOSE), sent());
        assertTrue(game.interstitialAd.isLoaded() && game.IsReadyInterstitialAd());
    }

    @Test
    public void rewardedSendsSuccessThenFailOnCloseAndASpentAdIsNotReadyNorShownAgain() {
        MainActivity game = start();
        game.PlayRewardAd();
        assertFalse(game.IsReadyRewardAd());
        // The expected list puts this call's fail after the first ad's success, and nothing else
        // is sent.
        game.PlayRewardAd(); // before the next ad has loaded
        idle();
        assertEquals(asList("GameMgr HandleRewardedAdClosed RewardedSuccessful", REWARDED_FAIL), sent());
        assertTrue(game.IsReadyRewardAd());
    }

    @Test
    public void offlineLoadsFailToTheGameAndRetryWhileTheCounterAllowsThenPlayingLoadsAgain() {
        // With a null active network, the stub AdNetwork fails every load with its network error
        // code.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ScheduledThreadPoolExecutor retries = (ScheduledThreadPoolExecutor) MainActivity.scheduledThreadPool;
        // The retry pool is static, so the test counts only what is added beyond its queue at this
        // point.
        int scheduled = retries.getQueue().size();
        // Only create() runs here.
        Robolectric.buildActivity(MainActivity.class).create();
        MainActivity game = (MainActivity) UnityPlayer.currentActivity;
        // The counter is set after create() and before idle(), so the failures that idle()
        // delivers count on from here. The three failures take it from MAX_RELOAD_TIMES - 2 to
        // MAX_RELOAD_TIMES + 1, and only two retries are queued.
        game.reloadTimes.set(MainActivity.MAX_RELOAD_TIMES - 2);
        idle();
        // The rewarded fail comes first, then the interstitial close; the banner's failure sends
        // nothing.
        assertEquals(asList(REWARDED_FAIL, INTERSTITIAL_CLOSE), sent());
        assertFalse(game.IsBannerAd() || game.IsReadyInterstitialAd() || game.IsReadyRewardAd());
        assertEquals(MainActivity.MAX_RELOAD_TIMES + 1, game.reloadTimes.get());
        assertEquals(scheduled + 2, retries.getQueue().size());

        AdView failed = game.adView;
        ViewGroup player = (ViewGroup) shadowOf(game).getContentView();
        int layers = player.getChildCount();
        // After the failures, playing the banner adds no view to the player, and each Play call
        // starts a new load with a new AdView. idle() is not run again, so the loads stay pending
        // and no third message arrives.
        game.PlayBannerAd();
        assertEquals(layers, player.getChildCount());
        game.PlayInterstitialAd();
        game.PlayRewardAd();
        assertNotSame(failed, game.adView);
        assertTrue(game.adView.isLoading() && game.interstitialAd.isLoading() && game.isRewardedAdLoading);
        assertEquals(2, sent().size());
    }

    @Test
    public void backOnceWarnsTwiceExitsAndOtherKeysPassOn() {
        MainActivity game = start();
        // A key other than Back is not consumed. Back's ACTION_DOWN is consumed but shows nothing;
        // the first ACTION_UP warns and the second exits.
        assertFalse(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, ShadowToast.shownToastCount());
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("Click again to exit the game", ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing() || ShadowProcess.wasKilled(android.os.Process.myPid()));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(game.isFinishing() && ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
