/*
 * Receives the billing helper's async setup result and sets setupDone only on success. On failure
 * nothing changes, so startPay keeps showing the Google init notice instead of buying.
 */
package com.torlenor.sdk;

import android.util.Log;

import com.torlenor.google.util.IabHelper;
import com.torlenor.google.util.IabResult;

class SetupListener implements IabHelper.OnIabSetupFinishedListener {
	final PaySdk sdk;

	SetupListener(PaySdk sdk) {
		this.sdk = sdk;
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		Log.d(sdk.tag, "Setup finished.");

		if (result.isSuccess()) {
			sdk.setupDone = true;
		}
	}
}
