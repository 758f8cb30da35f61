package com.torlenor.sdk;

class ApkDownloadTask implements Runnable {
	final PaySdk sdk;

	ApkDownloadTask(PaySdk thiz) {
		sdk = thiz;
	}

	@Override
	public void run() {
		sdk.installApk(sdk.downloadApk(sdk.apkUrl));
	}

}
