/*
 * Receives the Google Play purchase result started by startPay. On success it starts consuming the
 * purchase and at once reports a JSON result with the purchase fields and the developer payload
 * through notifyPay. On failure, if billing is set up, it queries the inventory so that
 * InventoryListener can consume a still-owned purchase of the same product.
 */
package com.torlenor.sdk;

import android.util.Log;

import com.torlenor.google.util.IabHelper;
import com.torlenor.google.util.IabResult;
import com.torlenor.google.util.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseListener implements IabHelper.OnIabPurchaseFinishedListener {
	final PaySdk sdk;

	PurchaseListener(PaySdk sdk) {
		this.sdk = sdk;
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		Log.d(sdk.tag, "Purchase finished: " + result + ", purchase: " + info);
		if (result.isFailure()) {
			if (sdk.setupDone) {
				Log.d(sdk.tag, "Setup successful. Querying inventory.");
				sdk.helper.queryInventoryAsync(sdk.inventoryListener);
			}
			return;
		}

		Log.d(sdk.tag, "Purchase successful.");
		// Consumption runs asynchronously, and ConsumeListener reports again when it succeeds, so
		// the game can receive a second result carrying the same order.
		sdk.helper.consumeAsync(info, sdk.consumeListener);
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
			e.printStackTrace();
		}
		
		PaySdk.instance.notifyPay(jsonObject.toString());
	}

}
