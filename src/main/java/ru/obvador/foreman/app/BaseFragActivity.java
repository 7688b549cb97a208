/*
 * Fragment-hosting base activity with a local receiver that re-creates it on the theme-refresh
 * broadcast. It applies ThemeWrapper.dialogTheme before super.onCreate and calls the screen-on
 * helper on every resume.
 */
package ru.obvador.foreman.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.obvador.foreman.tools.utils.PrefsUtil;

public class BaseFragActivity extends FragmentActivity {

    private final BroadcastReceiver mThemeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            recreate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocalBroadcastManager.getInstance(this).registerReceiver(mThemeReceiver,
                new IntentFilter("ru.obvador.foreman.REFRESH_THEME"));
        ThemeWrapper.dialogTheme(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrefsUtil.ScreenOn(this);
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate; without it LocalBroadcastManager would
        // keep a reference to the destroyed activity through its inner receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mThemeReceiver);
        super.onDestroy();
    }
}
