/*
 * Stand-in for Google Play billing's helper. Setup succeeds. A purchase flow opens the store's
 * purchase screen for a result; the answer, through handleActivityResult, is unpaid (a failed
 * result) unless setPaid was called for that product, which only a test does. A paid product is
 * owned until consumed.
 */
package com.torlenor.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	private static final Set<String> paid = new HashSet<String>();
	private final Map<String, Purchase> owned = new HashMap<String, Purchase>();
	private final Context context;
	private int requestCode = -1;
	private String sku;
	private String payload;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The key is ignored and no signature is checked, unlike the sample IabHelper, which verifies
	 * each purchase with it.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		context = ctx;
	}

	public static void setPaid(String sku) {
		paid.add(sku);
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * Calls back at once with success, whereas the sample helper first binds the billing service.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		this.requestCode = requestCode;
		this.sku = sku;
		this.payload = extraData;
		this.purchaseListener = listener;
		act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode) {
			return false;
		}
		this.requestCode = -1;
		if (resultCode == Activity.RESULT_OK && paid.remove(sku)) {
			Purchase purchase = new Purchase(context.getPackageName(), sku, payload);
			owned.put(sku, purchase);
			purchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else {
			purchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Unpaid"), null);
		}
		return true;
	}

	/**
	 * Answers at once on the calling thread, whereas the sample helper queries on a background
	 * thread.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."), new Inventory(owned));
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (owned.remove(purchase.getSku()) != null) {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
		} else {
			listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned: " + purchase.getSku()));
		}
	}

	public void dispose() {
		purchaseListener = null;
	}
}
