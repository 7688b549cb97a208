/*
 * Base for activities with a left navigation drawer listing journal entries from MyCache. onCreate
 * inflates the drawer layout and keeps the list, the drawer and the drawer button. On each resume
 * UpdateDrawer reloads the list, unlocking the drawer only when the journal has more than one
 * entry and locking it closed otherwise. Like the other base activities, it re-creates itself on
 * the theme-refresh broadcast and calls the screen-on helper on resume.
 */
package ru.obvador.foreman.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.adapters.TRes;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class BaseActivityDL extends AppCompatActivity {
    /**
     * One-shot flag shared by every instance: when it is 1, the next UpdateDrawer call plays the
     * open/close hint and resets it to 0.
     */
    protected static int JOURNAL;
    DrawerLayout DL;
    ListView mDrawerListView;
    Button but_draw;

    public final BroadcastReceiver mThemeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            recreate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocalBroadcastManager.getInstance(this).registerReceiver(mThemeReceiver,
                new IntentFilter("ru.obvador.foreman.REFRESH_THEME"));
        ThemeWrapper.applyTheme(this);
        super.onCreate(savedInstanceState);
        // The content view is set after super.onCreate, and the findViewById calls below depend on
        // this layout, so a subclass has these fields only after it calls super.onCreate.
        setContentView(R.layout.drawer_layout);
        mDrawerListView = findViewById(R.id.left_drawer);
        mDrawerListView.setBackgroundResource(R.color.colorBG);
        DL = findViewById(R.id.drawer);
        but_draw = findViewById(R.id.but_draw);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrefsUtil.ScreenOn(this);
        // Runs on every resume, so journal changes made in other screens appear when the user
        // comes back.
        UpdateDrawer();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mThemeReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With at most one journal entry the drawer is locked closed, so back goes straight to the
        // default handling; otherwise an open drawer is closed first instead of leaving the
        // screen.
        if (new MyCache().getJournal("journal").length > 1) {
            if (DL.isDrawerOpen(mDrawerListView)) {
                DL.closeDrawer(mDrawerListView);
            } else
                super.onBackPressed();
        } else
            super.onBackPressed();
    }

    /**
     * Takes a View in the shape of a click handler and ignores it.
     */
    public void OpenDrawer(View v) {
        DL.openDrawer(mDrawerListView);
    }

    public void UpdateDrawer() {
        if (new MyCache().getJournal("journal").length > 1) {
            ArrayAdapter<String> mAdapter = new ArrayAdapter<>(this, R.layout.drawer_list_item,
                    new MyCache().getJournal("journal"));
            mDrawerListView.setAdapter(mAdapter);
            but_draw.setVisibility(View.VISIBLE);
            DL.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // Briefly show the drawer as a hint after a journal was opened
            if (JOURNAL == 1) {
                // Both delays count from this call: the drawer opens at 1000 ms and closes at 3000
                // ms, so it stays open for about two seconds.
                DL.postDelayed(() -> DL.openDrawer(mDrawerListView), 1000);
                DL.postDelayed(() -> DL.closeDrawer(mDrawerListView), 3000);
                JOURNAL = 0;
            }
        } else {
            but_draw.setVisibility(View.GONE);
            DL.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @SuppressWarnings("FieldCanBeLocal")
    class mListAd extends ArrayAdapter<TRes> {
        ArrayList<TRes> arrayMyData;
        LayoutInflater mLayoutInflater;

        public mListAd(Context ctx, ArrayList<TRes> list) {
            super(ctx, R.layout.list_draw_item, list);
            mLayoutInflater = LayoutInflater.from(ctx);
            setArrayMyData(list);
        }

        public void setArrayMyData(ArrayList<TRes> arrayMyData) {
            this.arrayMyData = arrayMyData;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null)
                view = mLayoutInflater.inflate(R.layout.list_draw_item, parent, false);
            TRes remCat = arrayMyData.get(position);
            TextView txt1 = view.findViewById(R.id.text1);
            TextView txt2 = view.findViewById(R.id.text2);
            txt1.setText(remCat.getName());
            txt2.setText(remCat.getRes());
            return view;
        }
    }
}
