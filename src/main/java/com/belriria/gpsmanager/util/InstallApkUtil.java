/*
 * Drives an app update in steps that must run in order. getVersionJSON fetches the server's newest
 * version, isUpdate compares it with getVersionCode, CreateFolder and CreateFile prepare the
 * download target under external storage, and installApkFile hands the downloaded package to the
 * system installer. The fetched version, apk name and url are kept in fields between these calls,
 * so installApkFile and the getters mean something only after a successful getVersionJSON.
 */
package com.belriria.gpsmanager.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Environment;

/**
 * 版本更新：向服务器 /versionservlet 取最新版本（verCode、apkname、url），比较本机 versionCode，
 * 下载到 SD 卡 tcc_version/ 后安装。
 */
public class InstallApkUtil {

	private final Activity activity;
	/**
	 * -1 means no known server version. isUpdate needs a strictly greater value, so it then never
	 * reports an update.
	 */
	private int newVerCode = -1;
	private String phoneurl;
	private String phonename;

	/** 在 Activity 的字段初始化时创建，此时还没有 Context：只保存引用 */
	public InstallApkUtil(Activity activity) {
		this.activity = activity;
	}

	public String getSdcardRootPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// -1 when the package is not found; even then isUpdate(-1) stays false while the
			// server version is also -1.
			return -1;
		}
	}

	/** 取服务器上的最新版本；网络或格式错误时视为没有新版本 */
	public void getVersionJSON() {
		// Reset first so a failed fetch never leaves behind a version from an earlier call.
		newVerCode = -1;
		String json = HttpRequestUtil.httpRequestPost(Setting.sys_ip + "/versionservlet", new ArrayList<NameValuePair>());
		try {
			if (json != null && !json.equals("")) {
				JSONObject obj = new JSONObject(json);
				// verCode arrives as a string: "12" becomes 12, and a non-numeric value throws
				// into the catch.
				newVerCode = Integer.parseInt(obj.getString("verCode"));
				phonename = obj.getString("apkname");
				phoneurl = obj.getString("url");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Also undoes a verCode that was already parsed when apkname or url turned out to be
			// missing.
			newVerCode = -1;
		}
	}

	public boolean isUpdate(int nowVersion) {
		return newVerCode > nowVersion;
	}

	public String getPhoneurl() {
		return phoneurl;
	}

	public String getPhonename() {
		return phonename;
	}

	public void CreateFolder(String folder) {
		// mkdirs creates any missing parents and does nothing if the folder exists; its result is
		// ignored.
		new File(getSdcardRootPath(), folder).mkdirs();
	}

	public File CreateFile(String folder, String name) throws IOException {
		File file = new File(new File(getSdcardRootPath(), folder), name);
		// Returns the file whether or not it already existed. The folder must exist first, or
		// createNewFile throws IOException.
		file.createNewFile();
		return file;
	}

	/** 打开下载好的 tcc_version/<apkname>.apk 进行安装 */
	public void installApkFile(Context context) {
		// Must match the folder and name the download was written to.
		File apk = new File(new File(getSdcardRootPath(), "tcc_version"), phonename + ".apk");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets a non-Activity context start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
