/*
 * Re-exports string resource IDs from the app's generated R class under the SDK package. SDK code
 * can then show its confirm, notice, billing-setup, order-failure, payment-error and
 * wallet-install texts without importing R itself.
 */
package com.torlenor.sdk;

import org.cocos2dx.lua.R;

public final class SdkStrings {
	public static final int torlenor_sdk_sure = R.string.torlenor_sdk_sure;
	public static final int torlenor_sdk_notice = R.string.torlenor_sdk_notice;
	public static final int torlenor_sdk_google_init = R.string.torlenor_sdk_google_init;
	public static final int torlenor_sdk_consumeorder_failed = R.string.torlenor_sdk_consumeorder_failed;
	public static final int torlenor_sdk_queryorder_failed = R.string.torlenor_sdk_queryorder_failed;
	public static final int torlenor_pay_error = R.string.torlenor_pay_error;
	public static final int torlenor_pay_install_wallet = R.string.torlenor_pay_install_wallet;
}
