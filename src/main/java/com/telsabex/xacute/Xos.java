package com.telsabex.xacute;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

/** Platform services of the Android host. */
public final class Xos {
	private static SharedPreferences prefs() {
		return XApp.self.getSharedPreferences("xos", Context.MODE_PRIVATE);
	}

	public static String name() {
		return "android";
	}

	public static String kind() {
		return XApp.self.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
	}

	public static String navigation() {
		switch (XApp.self.getResources().getConfiguration().navigation) {
		case Configuration.NAVIGATION_TRACKBALL: return "trackball";
		case Configuration.NAVIGATION_DPAD: return "dpad";
		case Configuration.NAVIGATION_WHEEL: return "wheel";
		default: return "touch";
		}
	}

	/** The device id sent to the server as dev=: ANDROID_ID (hex), else a random one kept in prefs. */
	public static String id() {
		String id = Settings.Secure.getString(XApp.self.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0)
			return id;
		id = prefs().getString("id", "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs().edit().putString("id", id).commit();
		}
		return id;
	}

	public static String locale() {
		Locale l = Locale.getDefault();
		return l.getCountry().length() > 0 ? l.getLanguage() + "_" + l.getCountry() : l.getLanguage();
	}

	/** "documents" = a folder in the app's files dir; "card/documents" = the external files dir. */
	public static String path(String which) {
		File dir;
		if (which.equals("documents"))
			dir = new File(XApp.self.getFilesDir(), "documents");
		else {
			dir = XApp.self.getExternalFilesDir(null);
			if (dir == null)
				dir = new File(XApp.self.getFilesDir(), "card/documents");
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String secure_get(String key) {
		return prefs().getString("s." + key, "");
	}

	public static void secure_set(String key, String value) {
		prefs().edit().putString("s." + key, value).commit();
	}

	public static void run_bg(Runnable r) {
		new Thread(r).start();
	}

	public static void run_fg(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static boolean start(Intent i) {
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			XApp.self.startActivity(i);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/** Opens url in the browser: 0 = ok, -1 = no browser. */
	public static int open(String url) {
		return start(new Intent(Intent.ACTION_VIEW, Uri.parse(url))) ? 0 : -1;
	}

	/** Starts the mail composer; 0 when no mail app takes it (the callers then say so), else 1. */
	public static int email(String to, String subject, String body) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		if (to.length() > 0)
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, body);
		return start(i) ? 1 : 0;
	}

	/** Starts the SMS composer; 0 when no SMS app takes it (the callers then say so), else 1. */
	public static int sms(String to, String body) {
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(to)));
		i.putExtra("sms_body", body);
		return start(i) ? 1 : 0;
	}

	/** Copies the named APK assets into destDir, once per bundle version. */
	public static void unpackage(int version, String files, String destDir) {
		if (prefs().getInt("bundle", -1) == version)
			return;
		XListString list = XListString.New(files);
		byte[] buf = new byte[8192];
		try {
			for (int k = 0; k < list.size(); k++) {
				String name = list.element(k);
				InputStream in = XApp.self.getAssets().open(name);
				try {
					FileOutputStream out = new FileOutputStream(new File(destDir, new File(name).getName()));
					try {
						for (int n; (n = in.read(buf)) > 0;)
							out.write(buf, 0, n);
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			}
			prefs().edit().putInt("bundle", version).commit();
		} catch (IOException e) {
		}
	}
}
