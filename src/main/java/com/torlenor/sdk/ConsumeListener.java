/*
 * Handles the billing helper's consume result. On success it packs the purchase's fields and the
 * developer payload into a JSON result and passes it to the SDK's notifyPay, which forwards it to
 * the game's callback. On failure it only shows a toast that includes the result.
 */
package com.torlenor.sdk;

import android.util.Log;
import android.widget.Toast;

import com.torlenor.google.util.IabHelper;
import com.torlenor.google.util.IabResult;
import com.torlenor.google.util.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

class ConsumeListener implements IabHelper.OnConsumeFinishedListener {
	final PaySdk sdk;

	ConsumeListener(PaySdk sdk) {
		this.sdk = sdk;
	}

	@Override
	public void onConsumeFinished(Purchase info, IabResult result) {
		Log.d(sdk.tag, "Consumption finished. Purchase: " + info + ", result: " + result);

		if (result.isSuccess()) {
			// The payload is read back from the purchase itself, so the order key reported here is
			// the one the purchase carries, even when consumption was started by an inventory
			// query.
			sdk.developerPayload = info.getDeveloperPayload();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put(SdkConfig.stateKey, SdkConfig.successValue);
				jsonObject.put("packageName",info.getPackageName());
				jsonObject.put("purchaseToken",info.getToken());
				jsonObject.put("productId", info.getSku());
				jsonObject.put("platformOrder", info.getOrderId());
				jsonObject.put(SdkConfig.orderKey, sdk.developerPayload);
			} catch (JSONException e) {
				// A put failure is only printed; the fields added before it are still sent.
				e.printStackTrace();
			}
			
			PaySdk.instance.notifyPay(jsonObject.toString());
		} else {
			Toast.makeText(PaySdk.activity, PaySdk.activity.getString(SdkStrings.torlenor_sdk_consumeorder_failed) + result, Toast.LENGTH_LONG).show();
		}
	}

}
