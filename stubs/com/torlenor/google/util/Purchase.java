/*
 * Stand-in for Google Play billing's purchase: one paid product, with its own order id and token.
 */
package com.torlenor.google.util;

import java.util.UUID;

public class Purchase {
	private final String packageName;
	private final String sku;
	private final String developerPayload;
	/**
	 * Random here, whereas the real Purchase reads its order id and token from the store's
	 * purchase JSON.
	 */
	private final String orderId = "GPA." + UUID.randomUUID();
	private final String token = UUID.randomUUID().toString();

	Purchase(String packageName, String sku, String developerPayload) {
		this.packageName = packageName;
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "Purchase(" + sku + ", " + orderId + ")";
	}
}
