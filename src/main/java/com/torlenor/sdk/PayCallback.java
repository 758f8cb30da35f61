/*
 * Receives the SDK's init result and the JSON result of each completed payment.
 */
package com.torlenor.sdk;

public interface PayCallback {
	void sdkInit(Boolean success);
	void sdkPay(String orderJson);
}
