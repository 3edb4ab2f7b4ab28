/*
 * Plays vibrations from static calls by finding the host activity through reflection on the Unity
 * player class and caching it and the system vibrator on first use. Each public method calls
 * GetVibrateParam first, then uses VibrationEffect on API 26 and later, or the array-based vibrate
 * call on older devices.
 */
package com.galvalor.xy.vibratorlibrary;

import android.app.Activity;
import android.app.Service;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.lang.reflect.Field;

public class VibratorTool {
    /**
     * Stays null if the reflection lookup fails, so the next call tries again.
     */
    private static Activity _unityActivity;

    // Reads UnityPlayer.currentActivity via reflection
    static Activity GetActivity()
    {
        if (_unityActivity == null)
        {
            try {
                Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");

                Field f = classtype.getDeclaredField("currentActivity");
                // currentActivity is read as a static field, so the argument passed to get is
                // ignored.
                _unityActivity = (Activity)f.get(classtype);
            } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException ignored) {
            }
        }

        return _unityActivity;
    }

    static private Vibrator mVibratorone;
    protected static void GetVibrateParam()
    {
        if(_unityActivity == null)
            GetActivity();

        if(mVibratorone == null)
            mVibratorone = (Vibrator) _unityActivity.getSystemService(Service.VIBRATOR_SERVICE);
    }

    public static void VibrateOnce(int timeMilliSeconds, int strength) {
        GetVibrateParam();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Strength is an amplitude from 1 to 255, or VibrationEffect.DEFAULT_AMPLITUDE.
            VibrationEffect effect = VibrationEffect.createOneShot(timeMilliSeconds, strength);
            mVibratorone.vibrate(effect);
        } else {
            // Strength is not used here: zero delay, then on for timeMilliSeconds, and -1 means no
            // repeat.
            mVibratorone.vibrate(new long[] { 0L, timeMilliSeconds }, -1);
        }
    }

    public static void VibrateWaveform(long[] pattern, int[] amplitudes )
    {
        GetVibrateParam();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Each timing plays at the amplitude with the same index, and -1 plays the pattern
            // once.
            VibrationEffect effect = VibrationEffect.createWaveform(pattern, amplitudes, -1);
            mVibratorone.vibrate(effect);
        }
    }

    public static void VibrateWaveform(long[] pattern)
    {
        GetVibrateParam();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            VibrationEffect effect = VibrationEffect.createWaveform(pattern, -1);
            mVibratorone.vibrate(effect);
        }
        else
        {
            // Entries alternate off and on durations, starting with a wait.
            mVibratorone.vibrate(pattern, -1);
        }
    }
}
