/*
 * Downloads an APK on a background thread, then asks AppActivity to install it. The file goes into
 * saveDir, named after the URL's last path segment. If a read or write fails, the URL is logged
 * and the thread stops without installing.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class TorlenorUpdateManager {
	private Context context = null;

	public TorlenorUpdateManager(Context context) {
		this.context = context;
	}

	// 后台下载APK, 完成后安装
	public void UpdateAPP(final String url, final String saveDir) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apkFile = new File(saveDir, url.substring(url.lastIndexOf('/') + 1));
				apkFile.getParentFile().mkdirs();
				try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(apkFile)) {
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} catch (IOException e) {
					Log.e("TorlenorUpdateManager", "download failed: " + url, e);
					return;
				}

				((AppActivity) context).installTorlenorApk(apkFile.getPath());
			}
		}, "UpdateAPP").start();
	}
}
