/*
 * Shows a dialog that lists this app first, then installed apps that look like calculators, each
 * row with an icon and a labelled checkbox. An app qualifies when its package name, or else its
 * application class name, contains "calc" and its package name contains none of the excluded
 * fragments; matching ignores case. Tapping a row's checkbox saves that app's package under
 * "calc_packageName" in the default shared preferences and closes the dialog. CalcVar reads that
 * same key to decide which calculator to launch, so the row a user picks here decides what opens
 * later.
 */
package ru.obvador.foreman.tools.calc_utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.Logger;

public class CalcChoose extends Dialog {
    /**
     * Kept from the constructor because onCreate needs it later for the package manager and the
     * adapter.
     */
    Context context;
    ListView appList;
    public CalcChoose(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list);
        appList = (ListView) findViewById(R.id.listView);
        final PackageManager pm = context.getPackageManager();
        PackageInfo mInfo = new PackageInfo();
        try {
            mInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // This app's own entry is added before the scan, so it always sits at position 0 and stays
        // selectable even when no other calculator is installed.
        List<ApplicationInfo> packages = new ArrayList<ApplicationInfo>(0);
        packages.add(mInfo.applicationInfo);
        // Each installed app is checked against the name rules. The else branch is reached only
        // when the package-name test fails. Because it repeats the same exclusions, it adds only
        // apps whose class name has "calc" and whose package name has no excluded fragment. For
        // example, "com.example.calculator" is kept, while any package containing "dg", such as
        // "com.dg.calc", is dropped by both branches.
        for (ApplicationInfo packageInfo : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (packageInfo.packageName.toLowerCase().contains("calc") &&
                    !packageInfo.packageName.toLowerCase().contains("das") &&
                    !packageInfo.packageName.toLowerCase().contains("willmaze") &&
                    !packageInfo.packageName.toLowerCase().contains("bignerdrunch") &&
                    !packageInfo.packageName.toLowerCase().contains("digibrain") &&
                    !packageInfo.packageName.toLowerCase().contains("manatin") &&
                    !packageInfo.packageName.toLowerCase().contains("sotnik") &&
                    !packageInfo.packageName.toLowerCase().contains("dg") &&
                    !packageInfo.packageName.toLowerCase().contains("myestimates") &&
                    !packageInfo.packageName.toLowerCase().contains("codemg") &&
                    !packageInfo.packageName.toLowerCase().contains("zotongroup") &&
                    !packageInfo.packageName.toLowerCase().contains("pixelsdo"))
                packages.add(packageInfo);
            else if (packageInfo.className != null && packageInfo.className.toLowerCase().contains("calc") &&
                    !packageInfo.packageName.toLowerCase().contains("das") &&
                    !packageInfo.packageName.toLowerCase().contains("willmaze") &&
                    !packageInfo.packageName.toLowerCase().contains("bignerdrunch") &&
                    !packageInfo.packageName.toLowerCase().contains("digibrain") &&
                    !packageInfo.packageName.toLowerCase().contains("manatin") &&
                    !packageInfo.packageName.toLowerCase().contains("sotnik") &&
                    !packageInfo.packageName.toLowerCase().contains("dg") &&
                    !packageInfo.packageName.toLowerCase().contains("myestimates") &&
                    !packageInfo.packageName.toLowerCase().contains("codemg") &&
                    !packageInfo.packageName.toLowerCase().contains("zotongroup") &&
                    !packageInfo.packageName.toLowerCase().contains("pixelsdo"))
                packages.add(packageInfo);
            // Runs for every installed app, matched or not, so className may be null here.
            Logger.L(packageInfo.className);
        }
        // Rows appear in list order, so this app's entry is first and the rest follow the order
        // the package manager returned.
        AppListAdapter mAdapter = new AppListAdapter(context, pm, packages);
        appList.setAdapter(mAdapter);
    }
    public class AppListAdapter extends BaseAdapter {
        PackageManager pm;
        Context ctx;
        List<ApplicationInfo> packages;
        LayoutInflater inflater;

        AppListAdapter(Context ctx, PackageManager pm, List<ApplicationInfo> packages) {
            this.packages = packages;
            this.pm = pm;
            this.ctx = ctx;
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return packages.size();
        }

        @Override
        public ApplicationInfo getItem(int position) {
            return packages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids stay meaningful only while the list is
            // unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            final ViewHolder viewHolder;
            // Read on each bind, so the checkmark follows the latest stored choice. When nothing
            // is stored, "ru.obvador.foreman" counts as the choice.
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            // A recycled row already holds its ViewHolder in its tag, which saves looking up the
            // child views again. A new row is inflated and its holder attached.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.list_packages, parent, false);
                viewHolder.ivAppIcon = (ImageView) view.findViewById(R.id.app_item_image);
                viewHolder.check = (CheckBox) view.findViewById(R.id.check);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            // получаем из общего списка одно приложение
            final ApplicationInfo app = packages.get(position);
            // The listener is replaced on every bind because a recycled row may now show a
            // different app. The closure captures this bind's app and prefs.
            viewHolder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking an already-checked box toggles it off before onClick runs, so
                    // forcing true keeps the chosen row visibly checked until the dialog closes.
                    viewHolder.check.setChecked(true);
                    // apply() saves asynchronously; the dialog is dismissed right after without
                    // waiting for the write.
                    prefs.edit().putString("calc_packageName", app.packageName).apply();
                    CalcChoose.this.dismiss();
                }
            });
            // заполняем иконку
            viewHolder.ivAppIcon.setImageDrawable(app.loadIcon(pm));
            // Any label containing "ПРОраб" is shown with "Калькулятор" in its place. Other labels
            // are shown unchanged.
            viewHolder.check.setText(app.loadLabel(pm).toString().replace("ПРОраб", "Калькулятор"));
            viewHolder.check.setChecked(prefs.getString("calc_packageName", "ru.obvador.foreman").equals(app.packageName));
            return view;
        }

        /**
         * Holds the row's checkbox and icon views so that recycled rows can reuse them.
         */
        private class ViewHolder {
            private CheckBox check;
            private ImageView ivAppIcon;
        }
    }
}
