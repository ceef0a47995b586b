/*
 * Gates the app on storage permissions, then loads an interstitial and moves on to MainActivity.
 * onCreate calls checkRuntimePermission, which starts the ad load when read and write external
 * storage are both held; otherwise EasyPermissions asks for them. After a grant the check runs
 * again, a plain denial repeats the request, and a permanent denial opens the app settings screen.
 * Returning from settings triggers a recheck, and the activity finishes if permission is still
 * missing or the rationale is declined. The listener's a() and both load-failure callbacks lead to
 * openMainActivity, and adFailed limits the failure path to one launch.
 */
package syrivel.project.com.audioconvert.view.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import syrivel.project.com.audioconvert.utils.Logger;
import syrivel.project.com.audioconvert.utils.PermissionUtils;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SplashScreenActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    private static final int runtimePermissionCode = 32;
    /**
     * Request code for the app settings screen, matched in onActivityResult.
     */
    private static final int permissionRequestCode = 231;
    private InterstitialAd interstitialAd;
    private boolean canSkip = true;
    /**
     * True from onPause until onResume; openMainActivity skips the interstitialAd.f() call while
     * it is set.
     */
    private boolean paused = false;
    private boolean adFinished = false;
    private boolean adFailed = false;

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        checkRuntimePermission();
    }

    protected void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_full_id));
        interstitialAd.loadAd(new AdRequest.Builder()
                .build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {
                adFinished = true;
                openMainActivity();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Both onAdFailedToLoad overloads share this guard, so whichever fires first opens
                // MainActivity and the other does nothing.
                if (!adFailed) {
                    adFailed = true;
                    adFinished = true;
                    openMainActivity();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                if (!adFailed) {
                    adFailed = true;
                    adFinished = true;
                    openMainActivity();
                }
            }


        });
    }

    /**
     * Starts MainActivity and finishes this screen before checking the interstitial. f() is called
     * only when c() returns true and the activity is not paused.
     */
    private void openMainActivity() {
        startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
        finish();
        if (interstitialAd != null && interstitialAd.c() && !paused) {
            interstitialAd.f();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the settings screen is handled here.
        if (requestCode == permissionRequestCode) {
            // Returned from the app settings screen.

            if (PermissionUtils.hasPermissions(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                checkRuntimePermission();
            } else {
                finish();
            }
        }
    }


    @AfterPermissionGranted(runtimePermissionCode)
    private void checkRuntimePermission() {
        if (PermissionUtils.hasPermissions(this,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadInterstitial();

        } else {
            // Ask for both permissions
            EasyPermissions.requestPermissions(this,
                    getString(R.string.msg_need_permission),
                    runtimePermissionCode,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A permanent denial leads to settings with permissionRequestCode. A plain denial requests
        // again, which repeats until the user grants, declines the rationale or denies
        // permanently.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // User has denied the permission, and has checked NeverAsk, open Settings screen

            new AppSettingsDialog.Builder(this).setRequestCode(permissionRequestCode).build().show();
        } else {
            // Otherwise ask again
            checkRuntimePermission();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        Logger.log("xxxx 1111111111111");
    }


    @Override
    public void onRationaleDenied(int requestCode) {
        // Declining the rationale closes this screen without reaching MainActivity.
        finish();
    }
}
