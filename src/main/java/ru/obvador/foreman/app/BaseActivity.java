/*
 * Base activity that re-creates itself whenever the in-process broadcast
 * "ru.obvador.foreman.REFRESH_THEME" arrives, and runs the shared theme helper and screen-on
 * helper.
 */
package ru.obvador.foreman.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.obvador.foreman.tools.utils.PrefsUtil;

public class BaseActivity extends AppCompatActivity {

    public final BroadcastReceiver mThemeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            recreate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered in onCreate and removed in onDestroy, so it listens for
        // exactly the activity's lifetime.
        LocalBroadcastManager.getInstance(this).registerReceiver(mThemeReceiver,
                new IntentFilter("ru.obvador.foreman.REFRESH_THEME"));
        // ThemeWrapper runs before super.onCreate so that any theme it sets is in place before the
        // window is built.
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
