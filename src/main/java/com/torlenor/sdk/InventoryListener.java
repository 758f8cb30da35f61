/*
 * Runs after an inventory query, which PurchaseListener starts when a purchase fails. If the query
 * succeeds and the inventory still holds the product currently being bought, it consumes that
 * purchase through the shared consume listener, which then reports it.
 */
package com.torlenor.sdk;

import android.util.Log;
import android.widget.Toast;

import com.torlenor.google.util.IabHelper;
import com.torlenor.google.util.IabResult;
import com.torlenor.google.util.Inventory;

class InventoryListener implements IabHelper.QueryInventoryFinishedListener {
	final PaySdk sdk;

	InventoryListener(PaySdk sdk) {
		this.sdk = sdk;
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		Log.d(sdk.tag, "Query inventory finished.");

		if (result.isFailure()) {
			Toast.makeText(PaySdk.activity, PaySdk.activity.getString(SdkStrings.torlenor_sdk_queryorder_failed) + result, Toast.LENGTH_LONG).show();
			return;
		}

		Log.d(sdk.tag, "Query inventory was successful.");

		// Only the product id from the last startPay is checked; other owned products are left as
		// they are.
		if (inventory.hasPurchase(sdk.productId)) {
			sdk.helper.consumeAsync(inventory.getPurchase(sdk.productId),
					sdk.consumeListener);
		}
	}

}
