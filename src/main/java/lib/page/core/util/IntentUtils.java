/*
 * Builds and launches intents for opening URLs and sharing plain text. openUrl and
 * openUrlWithNewTask go through buildIntent, which picks SEND for kakaolink schemes and VIEW
 * otherwise, and any failure while building or launching shows a toast instead of propagating.
 * shareTextToKnownApps reads a list of package names from resources, and shareToPackages builds a
 * chooser limited to those that are installed, falling back to the generic shareText chooser when
 * anything throws.
 */
package lib.page.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import lib.page.core.R;
import lib.page.core.log.ToastUtil;

/**
 * IntentUtils responsible for creating Intent
 */
public class IntentUtils {

	/**
	 * @desc uri를 열기 위한 intent를 생성한다.
	 * @param context
	 * @param uri
	 * @return
	 */
	public static Intent buildIntent(Context context, Uri uri) {
		// indexOf equal to 0 means the scheme starts with kakaolink, so longer schemes with that
		// prefix also map to SEND; a URL with no scheme makes getScheme return null, which throws
		// here and is caught by openUrlWithNewTask.
		String action = uri.getScheme().indexOf("kakaolink") == 0 ? Intent.ACTION_SEND : Intent.ACTION_VIEW;

		Intent intent = new Intent(action, uri);
		return intent;
	}

	public static void openUrl(Context context, String url) {
		openUrlWithNewTask(context, url, false);
	}

	public static void openUrlWithNewTask(Context context, String url, boolean newTask) {
		try {
			if (TextUtils.isEmpty(url)) return;
			Intent intent = buildIntent(context, Uri.parse(url));

			if (newTask) {
				// Required when the context is not an Activity, since starting an activity from
				// such a context needs a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			ToastUtil.INSTANCE.showToastRes(R.string.sorry_fail, Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
	}


	/**
	 * @desc shares text through the system chooser.
	 * @param share_text
	 * @param share_info_txt
	 */
	public static void shareText(Context context, String share_text, String share_info_txt) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, share_text);

		Intent chooser = Intent.createChooser(sharingIntent, share_info_txt);
		context.startActivity(chooser);
	}

	public static void shareTextToKnownApps(Context context, String share_page_txt,
			String share_text, String share_info_txt)
	{
		Resources res = context.getResources();
		String [] pkg_names = res.getStringArray(R.array.IntentFactory_share_included_packagenames);
		shareToPackages(context, share_page_txt, share_text, share_info_txt, pkg_names);
	}

	public static void shareToPackages(Context context, String share_page_txt, String share_text, String share_info_txt, String [] pkg_names) {
		try {
			// let's filter the intents if these apps are installed
			// Create the share Intent
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, share_text);

			// Lists installed activities that can handle a plain-text SEND intent.
			List<ResolveInfo> inst_packages = context.getPackageManager().queryIntentActivities(share, 0);

			List<ResolveInfo> valid_packages = new ArrayList<ResolveInfo>();
			// The outer loop follows the resource order, so chooser entries keep the list's order,
			// and the break keeps at most one match per package name.
			for (String pkg_name : pkg_names) {
				for (ResolveInfo pkgInfo : inst_packages) {
					if (TextUtils.equals(pkg_name, pkgInfo.activityInfo.packageName)) {
						valid_packages.add(pkgInfo);
						break;
					}
				}
			}

			// Create the intents from those packages
			List<Intent> packagesIntents = new ArrayList<Intent>();
			for (ResolveInfo pkgInfo : valid_packages) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, share_page_txt);
				sharingIntent.putExtra(Intent.EXTRA_TEXT, share_text);

				sharingIntent.setPackage(pkgInfo.activityInfo.packageName);
				packagesIntents.add(sharingIntent);
			}

			// Create a chooser with the last intent
			Intent chooserIntent = Intent.createChooser(packagesIntents.remove(packagesIntents.size() - 1), share_info_txt);

			// Add the other intents
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, packagesIntents.toArray(new Parcelable[]{}));

			context.startActivity(chooserIntent);
		} catch(Exception e) {
			// Reached when, for example, none of the listed apps is installed: removing from the
			// empty intent list throws, so the generic system chooser is used instead.
			shareText(context, share_text, share_info_txt);
		}
	}

}
