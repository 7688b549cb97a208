/*
 * ListActivity base that registers for the theme-refresh broadcast in onCreate and unregisters in
 * onDestroy. It applies ThemeWrapper.applyTheme before super.onCreate and calls the screen-on
 * helper on resume.
 */
package ru.obvador.foreman.app;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.obvador.foreman.tools.utils.PrefsUtil;

public class BaseListActivity extends ListActivity {

    private final BroadcastReceiver mThemeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This compares exact runtime classes. Only MyPreferenceActivity itself restarts,
            // through finish and then startActivity with its own launch intent under a fade
            // transition. Every other class, including any subclass of MyPreferenceActivity, uses
            // recreate.
            if (MyPreferenceActivity.class.equals(BaseListActivity.this.getClass())) {
                finish();
                startActivity(getIntent());
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                recreate();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocalBroadcastManager.getInstance(this).registerReceiver(mThemeReceiver,
                new IntentFilter("ru.obvador.foreman.REFRESH_THEME"));
        ThemeWrapper.applyTheme(this);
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
