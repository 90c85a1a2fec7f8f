/*
 * Declares one method per Activity callback, with the same name and parameters as Activity's own.
 * An implementation receives each lifecycle, result, back-press, configuration, new-intent and
 * permission event the host passes on, and must implement every method.
 */
package com.dorrivan.integrate.callback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Activity生命周期监听，由SDKDYB转发给渠道
 */
public interface IActivityListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onCreate(Bundle savedInstanceState);

    void onPause();

    void onSaveInstanceState(Bundle outState);

    void onConfigurationChanged(Configuration newConfig);

    void onResume();

    void onStart();

    void onRestart();

    void onNewIntent(Intent newIntent);

    void onStop();

    void onDestroy();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
