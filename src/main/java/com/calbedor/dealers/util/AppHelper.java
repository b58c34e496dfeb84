/*
 * Maps sex codes to labels and back, and checks for a newer app version. UpdateHandle compares the
 * installed version name with the "NewVersion" value stored in SPHelper. It records the result
 * both in the static newVersionFlag and in SPHelper, then shows the update dialog once per OneDay,
 * or every time when UpdateForce is 1. showUpdataDialog picks a dismissible ConfirmDialog or a
 * non-cancelable ForceDialog from UpdateForce, and both open the stored UpdateUrl. getInstance
 * builds a new object each call, holding only the Context used for dialogs and startActivity.
 */
package com.calbedor.dealers.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calbedor.dealers.R;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.ForceDialog;

import java.util.ArrayList;
import java.util.List;

public class AppHelper {
	/**
	 * 一天的毫秒数
	 */
	public static final int OneDay = 1000 * 60 * 60 * 24;
	private Context mContext;
	public static boolean newVersionFlag = false;
	private static int newVersionShowDialogNum = 0;

	private AppHelper(Context context) {
		mContext = context;
	}

	public static AppHelper getInstance(Context context) {
		return new AppHelper(context);
	}

	/**
	 * @param sex
	 * @return 男|女
	 */
	public static String getSex(int sex) {
	    String result;
	    // Only 2 gives the female label; 1, 0 and any unknown code give the male label.
	    switch (sex) {
		case 1:
		    result = "男";
		    break;
		case 2:
		    result = "女";
		    break;
		default:
		    result = "男";
	    }
	    return result;
	}
	
	/**
	 * @param sex 男|女 
	 */
	public static int getSex(String sex) {
	    // Male label gives 1, female gives 2, anything else gives 0; a null argument throws
	    // NullPointerException.
	    return sex.equals("男")?1:(sex.equals("女")?2:0);
	}

	public static List<String> AccountVersionList = new ArrayList<String>();

	public void UpdateHandle() {
		String currentVersion = SystemHelper.getVersionName();
		// Defaults to the current version, so with no stored NewVersion both numbers match and no
		// update is flagged.
		String newVersion = SPHelper.getInstance().getString("NewVersion",
				currentVersion);
		// Versions are compared after deleting the dots and reading the digits as one integer, for
		// example "1.2.3" becomes 123.
		int cversion = StringHelper
				.getInt(currentVersion.replace(".", ""), 0);
		int nversion = StringHelper.getInt(newVersion.replace(".", ""), 0);
		if (nversion > cversion) {
			SPHelper.getInstance().commitBoolean("newVersionFlag", true);
			newVersionFlag = true;

			// A never-shown dialog reads 0 as its last time, so the first check passes; after
			// showing, the current time is stored to start the next one-day wait.
			if (System.currentTimeMillis() - SPHelper.getInstance().getLong("newVersionShowDialogTime", 0) > AppHelper.OneDay || 
					1 == SPHelper.getInstance().getInt("UpdateForce", 0)) {
				showUpdataDialog();
				SPHelper.getInstance().commitLong("newVersionShowDialogTime", System.currentTimeMillis());
			}

		} else {
			SPHelper.getInstance().commitBoolean("newVersionFlag", false);
			newVersionFlag = false;
		}
	}

	public String getVersionNum() {
		String currentVersion = SystemHelper.getVersionName();
		String newVersion = SPHelper.getInstance().getString("NewVersion",
				currentVersion);
		return newVersion;
	}

	public void showUpdataDialog() {
		// UpdateForce 0 gives an optional prompt, 1 a mandatory one, and any other value shows
		// nothing.
		int focus = SPHelper.getInstance().getInt("UpdateForce", 0);
		if (focus == 0) {
			ConfirmDialog dialog = new ConfirmDialog(mContext,
					R.style.confirmDialogStyle);
			dialog.setInfo(SPHelper.getInstance().getString("UpdateInfo",
					"有新版本可以下载啦."));
			dialog.setBtnColorReverse();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {

				@Override
				public void onOkClick() {
					Uri apkUri = Uri
							.parse(SPHelper
									.getInstance()
									.getString(
											"UpdateUrl",
											"http://downloads.example/android/app.apk"));
					Intent returnIt = new Intent(Intent.ACTION_VIEW, apkUri);
					mContext.startActivity(returnIt);
				}

				@Override
				public void onCancelClick() {

				}
			});
			dialog.show();
		} else if (focus == 1) {
			ForceDialog focusDialog = new ForceDialog(mContext,
					R.style.confirmDialogStyle);
			focusDialog.setInfo(SPHelper.getInstance().getString("UpdateInfo",
					"有新版本可以下载啦."));

			focusDialog.setCancelable(false);
			focusDialog.setCanceledOnTouchOutside(false);

			focusDialog.setOnForceClickListener(new ForceDialog.ForceClickListener() {
				@Override
				public void onForceClick() {
					Uri apkUri = Uri
							.parse(SPHelper
									.getInstance()
									.getString(
											"UpdateUrl",
											"http://downloads.example/android/app.apk"));
					Intent intent = new Intent(Intent.ACTION_VIEW, apkUri);
					mContext.startActivity(intent);
					((Activity) mContext).finish();
					System.exit(0);
				}
			});
			focusDialog.show();
		}
	}
}
