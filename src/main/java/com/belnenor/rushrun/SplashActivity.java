/*
 * Launch screen that prepares the window, asks for the runtime permissions that are not yet
 * granted, then starts MainActivity and finishes itself. onCreate applies cutout and dark-mode
 * settings on newer APIs. On API 22 and below it goes straight on; otherwise
 * checkAndRequestPermissions builds mNeedRequestPMSList and either proceeds or requests the list.
 * onRequestPermissionsResult proceeds to MainActivity in both outcomes.
 */
package com.belnenor.rushrun;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";

    private static final int REQUEST_PERMISSIONS_CODE = 100;
    private static final String APP_TITLE= "HEYTAP广告联盟";
    private static final String APP_DESC= "让天下没有难做的广告";
    private static final int FETCH_TIME_OUT= 3000;
    /**
     * Filled during the permission check with only the permissions not yet granted, and starts
     * empty for each instance.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();
    private boolean mCanJump = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 适配刘海屏。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        super.onCreate(savedInstanceState);
        Log.w("穿山甲", "SplashActivity.onCreate()");
        // 关闭强制深色模式。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {  // 29
            ViewGroup rootView = getWindow().getDecorView().findViewById(android.R.id.content);
            rootView.setForceDarkAllowed(false);
        }
        // Android 6.0 及以上需要动态申请权限。
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            checkAndRequestPermissions();
        } else {
            goMainActivity();
        }
    }

    private void checkAndRequestPermissions() {
        // READ_PHONE_STATE is asked for only below API 29. Location and storage are checked on
        // every runtime-permission API.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            int phoneState = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (phoneState != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
            }
        }

               int coarseLocation = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
               if (coarseLocation != PackageManager.PERMISSION_GRANTED) {
                   mNeedRequestPMSList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
               }
               int writeExternal = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
               if (writeExternal != PackageManager.PERMISSION_GRANTED) {
                   mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
               }
               int readExternal = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
               if (readExternal != PackageManager.PERMISSION_GRANTED) {
                   mNeedRequestPMSList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
               }
               int fineLocationPermission=ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
               if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                   mNeedRequestPMSList.add(Manifest.permission.ACCESS_FINE_LOCATION);
               }


        // With nothing missing, it moves on at once. Otherwise the user's answer arrives in
        // onRequestPermissionsResult.
        if (mNeedRequestPMSList.size() == 0) {
            goMainActivity();
        } else {
            ActivityCompat.requestPermissions(this, mNeedRequestPMSList.toArray(new String[0]), REQUEST_PERMISSIONS_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results with any other request code are ignored, so the splash stays open.
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            // Both branches start MainActivity. The check decides only which branch runs.
            if (hasNecessaryPMSGranted()) {
                goMainActivity();
            } else {
                goMainActivity();//权限未通过也进入主界面。
            }
        }
    }

    public void goMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so back from MainActivity does not
        // return here.
        finish();
    }

    private boolean hasNecessaryPMSGranted() {
        // On API 29 and above this reports granted because READ_PHONE_STATE is not requested
        // there. Below that, only that one permission is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        } else {
            return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
