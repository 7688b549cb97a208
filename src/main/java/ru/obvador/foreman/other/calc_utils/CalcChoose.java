/*
 * Shows a dialog for choosing which calculator app to use. onCreate puts this app first, then adds
 * installed apps whose package name or application class name contains "calc" and none of a set of
 * excluded substrings, and feeds the list to AppListAdapter. Each row shows the app's icon and its
 * label on a check box. Tapping a row saves the package under "calc_packageName" in the default
 * preferences and closes the dialog, and CalcVar reads that key to launch the chosen calculator.
 */
package ru.obvador.foreman.other.calc_utils;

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
import ru.obvador.foreman.other.utils.Logger;

public class CalcChoose extends Dialog {

	public ListView lv;
	public Context context;

	public CalcChoose(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list);
		lv = findViewById(R.id.listView);

		PackageManager pm = context.getPackageManager();
		// An empty PackageInfo stands in when the lookup throws, so the code below still runs.
		PackageInfo pi = new PackageInfo();
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		List<ApplicationInfo> apps = new ArrayList<>(0);
		// The app's own entry goes in before the scan, so it is always at position 0.
		apps.add(pi.applicationInfo);
		for (ApplicationInfo a : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
			// Matching is by lower-cased substring, so "dg" also excludes a package such as
			// com.budget.calc. The exclusions are always tested against the package name, even in
			// the class-name branch below.
			if (a.packageName.toLowerCase().contains("calc") && !a.packageName.toLowerCase().contains("willmaze")
					&& !a.packageName.toLowerCase().contains("bignerdrunch")
					&& !a.packageName.toLowerCase().contains("digibrain")
					&& !a.packageName.toLowerCase().contains("manatin")
					&& !a.packageName.toLowerCase().contains("sotnik")
					&& !a.packageName.toLowerCase().contains("dg")
					&& !a.packageName.toLowerCase().contains("myestimates")
					&& !a.packageName.toLowerCase().contains("codemg")
					&& !a.packageName.toLowerCase().contains("zotongroup")
					&& !a.packageName.toLowerCase().contains("pixelsdo")) {
				apps.add(a);
			} else {
				// className is the app's Application subclass and is null when the app declares
				// none, hence the check. For example, package com.foo.app with class
				// com.foo.CalcApp is added here.
				if (a.className != null)
					if (a.className.toLowerCase().contains("calc") && !a.packageName.toLowerCase().contains("willmaze")
							&& !a.packageName.toLowerCase().contains("bignerdrunch")
							&& !a.packageName.toLowerCase().contains("digibrain")
							&& !a.packageName.toLowerCase().contains("manatin")
							&& !a.packageName.toLowerCase().contains("sotnik")
							&& !a.packageName.toLowerCase().contains("dg")
							&& !a.packageName.toLowerCase().contains("myestimates")
							&& !a.packageName.toLowerCase().contains("codemg")
							&& !a.packageName.toLowerCase().contains("zotongroup")
							&& !a.packageName.toLowerCase().contains("pixelsdo"))
						apps.add(a);
			}
			// Logs the class name of every scanned app, whether it was added or not.
			Logger.L(a.className);
		}

		AppListAdapter adapter = new AppListAdapter(context, pm, apps);
		lv.setAdapter(adapter);
	}

	/**
	 * Adapter over the fixed list built in onCreate, with each item's id equal to its position.
	 */
	public class AppListAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public PackageManager packageManager;
		public List<ApplicationInfo> apps;
		public Context context;

		public AppListAdapter(Context context, PackageManager packageManager, List<ApplicationInfo> apps) {
			this.apps = apps;
			this.packageManager = packageManager;
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public ApplicationInfo getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			final AppItemHolder holder;
			// Rows are recycled: a new view stores its holder in the tag, and a reused view gets
			// it back from there.
			if (convertView == null) {
				holder = new AppItemHolder();
				convertView = inflater.inflate(R.layout.list_packages, parent, false);
				holder.setIcon((ImageView) convertView.findViewById(R.id.app_item_image));
				holder.setCheckBox((CheckBox) convertView.findViewById(R.id.check));
				convertView.setTag(holder);
			} else {
				holder = (AppItemHolder) convertView.getTag();
			}

			final ApplicationInfo appInfo = apps.get(position);

			// The listener is set again on each bind, so a recycled row acts on the app now shown
			// in it rather than the one it first held.
			holder.getCheckBox().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View p1) {
					// Other rows are not unchecked because the dialog closes right after the
					// choice is saved.
					holder.getCheckBox().setChecked(true);
					prefs.edit().putString("calc_packageName", appInfo.packageName).apply();
					CalcChoose.this.dismiss();
				}
			});
			holder.getIcon().setImageDrawable(appInfo.loadIcon(packageManager));
			// Any "ПРОраб" in an app label is shown as "Калькулятор".
			holder.getCheckBox().setText(appInfo.loadLabel(packageManager).toString().replace("ПРОраб", "Калькулятор"));
			// A row is checked when the saved package matches it. With nothing saved, the default
			// "ru.obvador.foreman" marks that package.
			holder.getCheckBox().setChecked((prefs.getString("calc_packageName", "ru.obvador.foreman").equals(appInfo.packageName)));
			return convertView;
		}

		/**
		 * Caches the row's icon and check box so findViewById runs only when a view is first
		 * inflated. The setters return the view they store.
		 */
		public class AppItemHolder {
			public ImageView icon;
			public CheckBox checkBox;

			public ImageView getIcon() {
				return icon;
			}

			public ImageView setIcon(ImageView icon) {
				this.icon = icon;
				return icon;
			}

			public CheckBox getCheckBox() {
				return checkBox;
			}

			public CheckBox setCheckBox(CheckBox checkBox) {
				this.checkBox = checkBox;
				return checkBox;
			}
		}
	}
}
