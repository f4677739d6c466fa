/*
 * Wraps Android package and activity calls used by the market helpers: opening a store page,
 * launching an installed app, and checking whether a package is installed. The string-based
 * methods start activities from the application context and so add FLAG_ACTIVITY_NEW_TASK.
 * Failures are caught, and the market openers show a toast instead.
 */
package com.solmetec.apps.dj99.util.market;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.util.StringUtils;

import es.dmoral.toasty.Toasty;

public class SysUtils {
	private static final String TAG = "SysUtils";

	/**
	 * Started from the given Activity, so no new-task flag is needed; it opens the store page of
	 * the calling app's own package.
	 */
	public static void openMarket(Activity activity) {
		try {
			String marketUrl = "market://details?id=" + activity.getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(marketUrl));
			activity.startActivity(intent);
		}catch (Exception e){
			Toasty.info(App.getContext(),"未找到相关手机应用市场",Toast.LENGTH_SHORT,true).show();
		}
	}

	public static void openMarket(String packageName) {
		try {
			String marketUrl = "market://details?id=" + packageName;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(marketUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			App.getInst().startActivity(intent);
		}catch (Exception e){
			Toasty.info(App.getContext(),"未找到相关手机应用市场",Toast.LENGTH_SHORT,true).show();
		}
	}

	/**
	 * 打开指定包名的app
	 * @param packageName
	 */
	public static void openApp(String packageName){
		if (!StringUtils.isNullOrEmpty(packageName)) {
			try {
				PackageManager packageManager = App.getInst().getPackageManager();
				Intent intent = packageManager.getLaunchIntentForPackage(packageName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				App.getInst().startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 检验某包名应用是否已经安装
	 *
	 * @param packageName apk包名
	 * @return true:已经安装，false：未安装
	 */
	public static boolean isAppInstalled(String packageName) {
		if (!StringUtils.isNullOrEmpty(packageName)) {
			PackageInfo packageInfo = null;
			try {
				// getPackageInfo throws when the package is absent; the catch leaves packageInfo
				// null, so the result is false.
				packageInfo = App.getInst().getPackageManager().getPackageInfo(packageName, 0);
			} catch (Exception e) {
			}
			return packageInfo != null;
		} else {
			return false;
		}

	}
}
