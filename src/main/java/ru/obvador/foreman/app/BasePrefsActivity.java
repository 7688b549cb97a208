/*
 * PreferenceActivity base with a local theme-refresh receiver that is registered in onCreate and
 * removed in onDestroy. It applies ThemeWrapper.prefsTheme before super.onCreate and calls the
 * screen-on helper on resume.
 */
package ru.obvador.foreman.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.obvador.foreman.tools.utils.PrefsUtil;

public class BasePrefsActivity extends PreferenceActivity {

    private final BroadcastReceiver mThemeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the runtime class is exactly MyPreferenceActivity, the activity is restarted
            // from its own launch intent with a fade-in/fade-out transition. Any other class
            // simply recreates.
            if (MyPreferenceActivity.class.equals(BasePrefsActivity.this.getClass())) {
                finish();
                startActivity(getIntent());
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                recreate();
            }
        }
    };


    /**
     * The suppression covers the deprecated PreferenceActivity API that onCreate builds on.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocalBroadcastManager.getInstance(this).registerReceiver(mThemeReceiver,
                new IntentFilter("ru.obvador.foreman.REFRESH_THEME"));
        ThemeWrapper.prefsTheme(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrefsUtil.ScreenOn(this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mThemeReceiver);
        super.onDestroy();
    }
}
