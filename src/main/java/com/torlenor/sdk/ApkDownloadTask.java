/*
 * Downloads the APK from the SDK's stored wallet URL, then opens the installer on it.
 */
package com.torlenor.sdk;

class ApkDownloadTask implements Runnable {
	final PaySdk sdk;

	ApkDownloadTask(PaySdk sdk) {
		this.sdk = sdk;
	}

	@Override
	public void run() {
		sdk.installApk(sdk.downloadApk(sdk.apkUrl));
	}

}
