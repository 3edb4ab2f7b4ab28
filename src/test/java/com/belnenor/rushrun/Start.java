/*
 * After the splash and its permission answer, each comma-separated entry of -Dcalls is played
 * against MainActivity. Each entry is reported on one output line with its result and the latest
 * toast. Back, VibrateOnce and VibrateWaveform are handled here; any other name is called as a
 * public no-argument MainActivity method.
 */
package com.belnenor.rushrun;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.galvalor.xy.vibratorlibrary.VibratorTool;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Arrays;

/**
 * The app's start, not a test: Android (here Robolectric) launches SplashActivity and answers its
 * permission request as -Dpermissions says (grant, the default, or deny), then the Unity game
 * makes the calls that -Dcalls names. The README shows the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        // Sends Android log output, including the stub's UnitySendMessage lines, to standard
        // output between the printed results.
        ShadowLog.stream = System.out;
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            // Any value but "deny", including none, grants.
            boolean grant = !"deny".equals(System.getProperty("permissions"));
            System.out.println("asked " + Arrays.toString(request.requestedPermissions) + (grant ? ": granted" : ": denied"));
            // The array starts as zeros, which is PERMISSION_GRANTED, so only denial has to fill
            // it.
            int[] results = new int[request.requestedPermissions.length];
            if (grant) {
                // Granting in the shadow application too makes later permission checks answer
                // granted.
                shadowOf(splash.getApplication()).grantPermissions(request.requestedPermissions);
            } else {
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // This is null if the splash started nothing, and the next line then fails.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashActivity started " + next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();

        MainActivity game = (MainActivity) UnityPlayer.currentActivity;
        ShadowVibrator vibrator = shadowOf(game.getSystemService(Vibrator.class));
        // With no calls property, the split gives one empty entry, which calls nothing but still
        // prints a line.
        for (String call : System.getProperty("calls", "").split(",")) {
            // The limit of two keeps everything after the name as one argument string:
            // "VibrateWaveform 10 30/0 255" gives the name and "10 30/0 255".
            String[] words = call.trim().split("\\s+", 2);
            String name = words[0];
            String result = "";
            if (name.equals("Back")) {
                // Down then up make one press; the first press warns and the second exits.
                game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                result = "finishing " + game.isFinishing() + ", process killed " + ShadowProcess.wasKilled(Process.myPid());
            } else if (name.equals("VibrateOnce")) {
                long[] numbers = numbers(words[1]);
                VibratorTool.VibrateOnce((int) numbers[0], (int) numbers[1]);
            } else if (name.equals("VibrateWaveform")) {
                // A slash splits timings from amplitudes: "10 30/0 255" calls VibrateWaveform({10,
                // 30}, {0, 255}). With no slash, only the timings are passed.
                String[] arrays = words[1].split("/");
                if (arrays.length > 1) {
                    VibratorTool.VibrateWaveform(numbers(arrays[0]), Arrays.stream(numbers(arrays[1])).mapToInt(n -> (int) n).toArray());
                } else {
                    VibratorTool.VibrateWaveform(numbers(arrays[0]));
                }
            } else if (!name.isEmpty()) {
                // getMethod finds only public methods with no parameters, so any other name throws
                // and ends the run.
                Object returned = MainActivity.class.getMethod(name).invoke(UnityPlayer.currentActivity);
                result = returned == null ? "" : "returned " + returned;
            }
            // Runs the posted ad answers and callbacks so that the printed state follows from
            // them.
            shadowOf(Looper.getMainLooper()).idle();
            if (name.startsWith("Vibrate")) {
                // For vibrations, the shadow vibrator's state replaces the result.
                result = "vibrating " + vibrator.isVibrating() + ", " + vibrator.getMilliseconds() + " ms, pattern " + Arrays.toString(vibrator.getPattern());
            } else if (name.contains("Banner")) {
                // trim() drops the leading space when the call itself reported nothing.
                result = (result + " banner container holds " + ((ViewGroup) game.findViewById(R.id.ad_view_container)).getChildCount() + " view(s)").trim();
            }
            // This is the latest toast of the whole run, so one toast repeats on later lines until
            // another is shown.
            String toast = ShadowToast.getTextOfLatestToast();
            System.out.println("> " + call.trim() + ": " + result + (toast == null ? "" : "; latest toast: " + toast));
        }
    }

    /**
     * Takes whitespace-separated integers; anything else throws NumberFormatException.
     */
    private static long[] numbers(String words) {
        return Arrays.stream(words.trim().split("\\s+")).mapToLong(Long::parseLong).toArray();
    }
}
